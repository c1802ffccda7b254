/*
 * Stand-in for the IntelliJ Platform's SyntaxHighlighterBase, the base WelroVikSyntaxHighlighter
 * extends; the IDE supplies the real class. pack wraps one key into the array getTokenHighlights
 * returns.
 */
package com.intellij.openapi.fileTypes

import com.intellij.openapi.editor.colors.TextAttributesKey

abstract class SyntaxHighlighterBase : SyntaxHighlighter {
    protected fun pack(key: TextAttributesKey): Array<TextAttributesKey> = arrayOf(key)
}
