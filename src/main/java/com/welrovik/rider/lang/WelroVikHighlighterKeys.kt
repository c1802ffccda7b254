/*
 * Holds the TextAttributesKey WelroVikSyntaxHighlighter paints each colored token kind with. Each
 * external name is WELROVIK_ followed by the property name, and each key falls back to the nearest
 * DefaultLanguageHighlighterColors key, so the editor colors every branch even when the color scheme
 * has no entry of its own for it.
 */
package com.welrovik.rider.lang

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * The tests' colors helper strips WELROVIK_ from these external names, so expected strings such as
 * CSS_COLOR name these properties. A color scheme also stores its entries under the external name,
 * so renaming one leaves saved colors behind.
 */
object WelroVikHighlighterKeys {
    /**
     * Each external name repeats its property name, so this key is WELROVIK_DIRECTIVE; keep the two
     * in step when renaming.
     */
    val DIRECTIVE = TextAttributesKey.createTextAttributesKey("WELROVIK_DIRECTIVE", DefaultLanguageHighlighterColors.KEYWORD)
    val CONTROL_KEYWORD = TextAttributesKey.createTextAttributesKey("WELROVIK_CONTROL_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD)
    val TRANSITION_AT = TextAttributesKey.createTextAttributesKey("WELROVIK_TRANSITION_AT", DefaultLanguageHighlighterColors.METADATA)
    val TAG_BRACKET = TextAttributesKey.createTextAttributesKey("WELROVIK_TAG_BRACKET", DefaultLanguageHighlighterColors.MARKUP_TAG)
    /**
     * Shares MARKUP_TAG with TAG_BRACKET, so lower-case names such as div and their brackets look
     * alike until a scheme splits them.
     */
    val INTRINSIC_TAG = TextAttributesKey.createTextAttributesKey("WELROVIK_INTRINSIC_TAG", DefaultLanguageHighlighterColors.MARKUP_TAG)
    /**
     * Capitalized tag names such as Button and Input get this key in the tests. Falling back to
     * CLASS_REFERENCE rather than MARKUP_TAG colors them like C# types by default.
     */
    val COMPONENT_TAG = TextAttributesKey.createTextAttributesKey("WELROVIK_COMPONENT_TAG", DefaultLanguageHighlighterColors.CLASS_REFERENCE)
    val ATTRIBUTE_NAME = TextAttributesKey.createTextAttributesKey("WELROVIK_ATTRIBUTE_NAME", DefaultLanguageHighlighterColors.MARKUP_ATTRIBUTE)
    val DIRECTIVE_ATTRIBUTE = TextAttributesKey.createTextAttributesKey("WELROVIK_DIRECTIVE_ATTRIBUTE", DefaultLanguageHighlighterColors.METADATA)
    /**
     * In the tests one token covers the whole variant prefix with its trailing colon, such as
     * md:hover:.
     */
    val TAILWIND_VARIANT = TextAttributesKey.createTextAttributesKey("WELROVIK_TAILWIND_VARIANT", DefaultLanguageHighlighterColors.LABEL)
    val TAILWIND_CLASS = TextAttributesKey.createTextAttributesKey("WELROVIK_TAILWIND_CLASS", DefaultLanguageHighlighterColors.CLASS_NAME)
    /**
     * Covers named entities such as &amp; and the @@ escape; a lone & stays uncolored in the
     * tests.
     */
    val ENTITY = TextAttributesKey.createTextAttributesKey("WELROVIK_ENTITY", DefaultLanguageHighlighterColors.MARKUP_ENTITY)
    val CSHARP_KEYWORD = TextAttributesKey.createTextAttributesKey("WELROVIK_CSHARP_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD)
    val CSHARP_CONTROL_KEYWORD = TextAttributesKey.createTextAttributesKey("WELROVIK_CSHARP_CONTROL_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD)
    val CSHARP_TYPE = TextAttributesKey.createTextAttributesKey("WELROVIK_CSHARP_TYPE", DefaultLanguageHighlighterColors.CLASS_REFERENCE)
    val CSHARP_METHOD = TextAttributesKey.createTextAttributesKey("WELROVIK_CSHARP_METHOD", DefaultLanguageHighlighterColors.FUNCTION_CALL)
    val CSHARP_PROPERTY = TextAttributesKey.createTextAttributesKey("WELROVIK_CSHARP_PROPERTY", DefaultLanguageHighlighterColors.INSTANCE_FIELD)
    val CSS_SELECTOR = TextAttributesKey.createTextAttributesKey("WELROVIK_CSS_SELECTOR", DefaultLanguageHighlighterColors.CLASS_NAME)
    val CSS_PSEUDO = TextAttributesKey.createTextAttributesKey("WELROVIK_CSS_PSEUDO", DefaultLanguageHighlighterColors.LABEL)
    val CSS_AT_RULE = TextAttributesKey.createTextAttributesKey("WELROVIK_CSS_AT_RULE", DefaultLanguageHighlighterColors.KEYWORD)
    val CSS_PROPERTY = TextAttributesKey.createTextAttributesKey("WELROVIK_CSS_PROPERTY", DefaultLanguageHighlighterColors.INSTANCE_FIELD)
    val CSS_VARIABLE = TextAttributesKey.createTextAttributesKey("WELROVIK_CSS_VARIABLE", DefaultLanguageHighlighterColors.LOCAL_VARIABLE)
    val CSS_FUNCTION = TextAttributesKey.createTextAttributesKey("WELROVIK_CSS_FUNCTION", DefaultLanguageHighlighterColors.FUNCTION_CALL)
    val CSS_COLOR = TextAttributesKey.createTextAttributesKey("WELROVIK_CSS_COLOR", DefaultLanguageHighlighterColors.NUMBER)
    /**
     * In 1.5rem the tests expect NUMBER for 1.5 and this key for rem. Both fall back to NUMBER, so
     * a scheme with no entries of its own shows them alike.
     */
    val CSS_UNIT = TextAttributesKey.createTextAttributesKey("WELROVIK_CSS_UNIT", DefaultLanguageHighlighterColors.NUMBER)
    val CSS_VALUE = TextAttributesKey.createTextAttributesKey("WELROVIK_CSS_VALUE", DefaultLanguageHighlighterColors.CONSTANT)
    /**
     * The tests also give this key to the lone quotes around attribute values that hold a class
     * list, CSS or C#. The text between those quotes is colored by its own kind.
     */
    val STRING = TextAttributesKey.createTextAttributesKey("WELROVIK_STRING", DefaultLanguageHighlighterColors.STRING)
    val NUMBER = TextAttributesKey.createTextAttributesKey("WELROVIK_NUMBER", DefaultLanguageHighlighterColors.NUMBER)
    val OPERATOR = TextAttributesKey.createTextAttributesKey("WELROVIK_OPERATOR", DefaultLanguageHighlighterColors.OPERATION_SIGN)
    val LINE_COMMENT = TextAttributesKey.createTextAttributesKey("WELROVIK_LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT)
    val COMMENT = TextAttributesKey.createTextAttributesKey("WELROVIK_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT)
    /**
     * Each bracket pair shares one key, so its opening and closing forms get the same color.
     */
    val BRACES = TextAttributesKey.createTextAttributesKey("WELROVIK_BRACES", DefaultLanguageHighlighterColors.BRACES)
    val PARENTHESES = TextAttributesKey.createTextAttributesKey("WELROVIK_PARENTHESES", DefaultLanguageHighlighterColors.PARENTHESES)
    val BRACKETS = TextAttributesKey.createTextAttributesKey("WELROVIK_BRACKETS", DefaultLanguageHighlighterColors.BRACKETS)
}
