/*
 * Stand-in for the IntelliJ Platform's TextAttributesKey, which Maven Central does not serve; the IDE
 * supplies the real class. A key the color scheme maps to text attributes, named by its external
 * name, with the key it falls back to when the scheme has no entry for it.
 */
package com.intellij.openapi.editor.colors

class TextAttributesKey private constructor(val externalName: String, val fallbackAttributeKey: TextAttributesKey?) {
    companion object {
        val EMPTY_ARRAY: Array<TextAttributesKey> = emptyArray()

        fun createTextAttributesKey(externalName: String, fallbackAttributeKey: TextAttributesKey? = null): TextAttributesKey =
            TextAttributesKey(externalName, fallbackAttributeKey)
    }
}
