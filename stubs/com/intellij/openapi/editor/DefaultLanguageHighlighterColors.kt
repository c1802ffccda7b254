/*
 * Stand-in for the IntelliJ Platform's DefaultLanguageHighlighterColors, which Maven Central does not
 * serve; the IDE supplies the real one. Only the keys WelroVikHighlighterKeys falls back to, each
 * with no fallback of its own.
 */
package com.intellij.openapi.editor

import com.intellij.openapi.editor.colors.TextAttributesKey

object DefaultLanguageHighlighterColors {
    val KEYWORD = TextAttributesKey.createTextAttributesKey("DEFAULT_KEYWORD")
    val METADATA = TextAttributesKey.createTextAttributesKey("DEFAULT_METADATA")
    val LABEL = TextAttributesKey.createTextAttributesKey("DEFAULT_LABEL")
    val CLASS_NAME = TextAttributesKey.createTextAttributesKey("DEFAULT_CLASS_NAME")
    /**
     * Created here with no fallback, unlike the platform, where the class reference key falls back
     * to the class name key.
     */
    val CLASS_REFERENCE = TextAttributesKey.createTextAttributesKey("DEFAULT_CLASS_REFERENCE")
    val FUNCTION_CALL = TextAttributesKey.createTextAttributesKey("DEFAULT_FUNCTION_CALL")
    val INSTANCE_FIELD = TextAttributesKey.createTextAttributesKey("DEFAULT_INSTANCE_FIELD")
    val LOCAL_VARIABLE = TextAttributesKey.createTextAttributesKey("DEFAULT_LOCAL_VARIABLE")
    val CONSTANT = TextAttributesKey.createTextAttributesKey("DEFAULT_CONSTANT")
    val STRING = TextAttributesKey.createTextAttributesKey("DEFAULT_STRING")
    val NUMBER = TextAttributesKey.createTextAttributesKey("DEFAULT_NUMBER")
    val OPERATION_SIGN = TextAttributesKey.createTextAttributesKey("DEFAULT_OPERATION_SIGN")
    val LINE_COMMENT = TextAttributesKey.createTextAttributesKey("DEFAULT_LINE_COMMENT")
    val BLOCK_COMMENT = TextAttributesKey.createTextAttributesKey("DEFAULT_BLOCK_COMMENT")
    val BRACES = TextAttributesKey.createTextAttributesKey("DEFAULT_BRACES")
    val PARENTHESES = TextAttributesKey.createTextAttributesKey("DEFAULT_PARENTHESES")
    val BRACKETS = TextAttributesKey.createTextAttributesKey("DEFAULT_BRACKETS")
    val MARKUP_TAG = TextAttributesKey.createTextAttributesKey("DEFAULT_MARKUP_TAG")
    val MARKUP_ATTRIBUTE = TextAttributesKey.createTextAttributesKey("DEFAULT_MARKUP_ATTRIBUTE")
    val MARKUP_ENTITY = TextAttributesKey.createTextAttributesKey("DEFAULT_MARKUP_ENTITY")
}
