/*
 * Stand-in for the IntelliJ Platform's SyntaxHighlighter, which Maven Central does not serve; the IDE
 * supplies the real interface. The platform lexes with getHighlightingLexer() and paints each token
 * with the keys getTokenHighlights returns for its type.
 */
package com.intellij.openapi.fileTypes

import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.psi.tree.IElementType

interface SyntaxHighlighter {
    fun getHighlightingLexer(): Lexer
    fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey>
}
