/*
 * Holds a single shared instance of every token kind WelroVik text is split into: markup, C#, CSS,
 * and generic lexical tokens. The platform registers each IElementType when it is constructed, so
 * these are created only once, on first access to the object. WelroVikSyntaxHighlighter matches on
 * these exact instances, so all code must reuse them rather than build new ones with the same
 * name.
 */
package com.welrovik.rider.lang

object WelroVikTokenTypes {
    /**
     * Each debug name repeats its property name, so this token prints as WelroVikTokenType.DIRECTIVE;
     * keep the two in step when renaming.
     */
    val DIRECTIVE = WelroVikTokenType("DIRECTIVE")
    val CONTROL_KEYWORD = WelroVikTokenType("CONTROL_KEYWORD")
    val TRANSITION_AT = WelroVikTokenType("TRANSITION_AT")
    val TAG_BRACKET = WelroVikTokenType("TAG_BRACKET")
    val INTRINSIC_TAG = WelroVikTokenType("INTRINSIC_TAG")
    val COMPONENT_TAG = WelroVikTokenType("COMPONENT_TAG")
    val ATTRIBUTE_NAME = WelroVikTokenType("ATTRIBUTE_NAME")
    val DIRECTIVE_ATTRIBUTE = WelroVikTokenType("DIRECTIVE_ATTRIBUTE")
    val TAILWIND_VARIANT = WelroVikTokenType("TAILWIND_VARIANT")
    val TAILWIND_CLASS = WelroVikTokenType("TAILWIND_CLASS")
    val ENTITY = WelroVikTokenType("ENTITY")
    val CSHARP_KEYWORD = WelroVikTokenType("CSHARP_KEYWORD")
    val CSHARP_CONTROL_KEYWORD = WelroVikTokenType("CSHARP_CONTROL_KEYWORD")
    val CSHARP_TYPE = WelroVikTokenType("CSHARP_TYPE")
    val CSHARP_METHOD = WelroVikTokenType("CSHARP_METHOD")
    val CSHARP_PROPERTY = WelroVikTokenType("CSHARP_PROPERTY")
    val CSS_SELECTOR = WelroVikTokenType("CSS_SELECTOR")
    val CSS_PSEUDO = WelroVikTokenType("CSS_PSEUDO")
    val CSS_AT_RULE = WelroVikTokenType("CSS_AT_RULE")
    val CSS_PROPERTY = WelroVikTokenType("CSS_PROPERTY")
    val CSS_VARIABLE = WelroVikTokenType("CSS_VARIABLE")
    val CSS_FUNCTION = WelroVikTokenType("CSS_FUNCTION")
    val CSS_COLOR = WelroVikTokenType("CSS_COLOR")
    val CSS_UNIT = WelroVikTokenType("CSS_UNIT")
    val CSS_VALUE = WelroVikTokenType("CSS_VALUE")
    val STRING = WelroVikTokenType("STRING")
    val NUMBER = WelroVikTokenType("NUMBER")
    /**
     * IDENTIFIER has no branch in WelroVikSyntaxHighlighter, so it is left uncolored. Any type added
     * here also needs a branch there before it gets a color.
     */
    val IDENTIFIER = WelroVikTokenType("IDENTIFIER")
    val LINE_COMMENT = WelroVikTokenType("LINE_COMMENT")
    val COMMENT = WelroVikTokenType("COMMENT")
    val LBRACE = WelroVikTokenType("LBRACE")
    val RBRACE = WelroVikTokenType("RBRACE")
    val LPAREN = WelroVikTokenType("LPAREN")
    val RPAREN = WelroVikTokenType("RPAREN")
    val LBRACKET = WelroVikTokenType("LBRACKET")
    val RBRACKET = WelroVikTokenType("RBRACKET")
    val OPERATOR = WelroVikTokenType("OPERATOR")
    /**
     * DOT, TEXT and WHITESPACE also fall to the highlighter's empty default.
     */
    val DOT = WelroVikTokenType("DOT")
    val TEXT = WelroVikTokenType("TEXT")
    val WHITESPACE = WelroVikTokenType("WHITESPACE")
}
