/*
 * Colors WelroVik source in the editor. The WelroVikLexer from getHighlightingLexer splits the text into
 * tokens from WelroVikTokenTypes, and getTokenHighlights turns each token's type into the
 * WelroVikHighlighterKeys entry the editor paints it with. The platform drives both steps, so every
 * token type that should be colored needs a branch in the mapping.
 */
package com.welrovik.rider.lang

import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.psi.tree.IElementType

class WelroVikSyntaxHighlighter : SyntaxHighlighterBase() {
    /**
     * A new WelroVikLexer is built on every call, so highlighting passes never share lexer state.
     */
    override fun getHighlightingLexer(): Lexer = WelroVikLexer()

    /**
     * The when compares against the single instances held in WelroVikTokenTypes. Each match wraps its
     * one key into a single-element array with pack, so STRING yields an array holding only
     * WelroVikHighlighterKeys.STRING.
     */
    override fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey> {
        return when (tokenType) {
            WelroVikTokenTypes.DIRECTIVE -> pack(WelroVikHighlighterKeys.DIRECTIVE)
            WelroVikTokenTypes.CONTROL_KEYWORD -> pack(WelroVikHighlighterKeys.CONTROL_KEYWORD)
            WelroVikTokenTypes.TRANSITION_AT -> pack(WelroVikHighlighterKeys.TRANSITION_AT)
            WelroVikTokenTypes.TAG_BRACKET -> pack(WelroVikHighlighterKeys.TAG_BRACKET)
            WelroVikTokenTypes.INTRINSIC_TAG -> pack(WelroVikHighlighterKeys.INTRINSIC_TAG)
            WelroVikTokenTypes.COMPONENT_TAG -> pack(WelroVikHighlighterKeys.COMPONENT_TAG)
            WelroVikTokenTypes.ATTRIBUTE_NAME -> pack(WelroVikHighlighterKeys.ATTRIBUTE_NAME)
            WelroVikTokenTypes.DIRECTIVE_ATTRIBUTE -> pack(WelroVikHighlighterKeys.DIRECTIVE_ATTRIBUTE)
            WelroVikTokenTypes.TAILWIND_VARIANT -> pack(WelroVikHighlighterKeys.TAILWIND_VARIANT)
            WelroVikTokenTypes.TAILWIND_CLASS -> pack(WelroVikHighlighterKeys.TAILWIND_CLASS)
            WelroVikTokenTypes.ENTITY -> pack(WelroVikHighlighterKeys.ENTITY)
            WelroVikTokenTypes.CSHARP_KEYWORD -> pack(WelroVikHighlighterKeys.CSHARP_KEYWORD)
            WelroVikTokenTypes.CSHARP_CONTROL_KEYWORD -> pack(WelroVikHighlighterKeys.CSHARP_CONTROL_KEYWORD)
            WelroVikTokenTypes.CSHARP_TYPE -> pack(WelroVikHighlighterKeys.CSHARP_TYPE)
            WelroVikTokenTypes.CSHARP_METHOD -> pack(WelroVikHighlighterKeys.CSHARP_METHOD)
            WelroVikTokenTypes.CSHARP_PROPERTY -> pack(WelroVikHighlighterKeys.CSHARP_PROPERTY)
            WelroVikTokenTypes.CSS_SELECTOR -> pack(WelroVikHighlighterKeys.CSS_SELECTOR)
            WelroVikTokenTypes.CSS_PSEUDO -> pack(WelroVikHighlighterKeys.CSS_PSEUDO)
            WelroVikTokenTypes.CSS_AT_RULE -> pack(WelroVikHighlighterKeys.CSS_AT_RULE)
            WelroVikTokenTypes.CSS_PROPERTY -> pack(WelroVikHighlighterKeys.CSS_PROPERTY)
            WelroVikTokenTypes.CSS_VARIABLE -> pack(WelroVikHighlighterKeys.CSS_VARIABLE)
            WelroVikTokenTypes.CSS_FUNCTION -> pack(WelroVikHighlighterKeys.CSS_FUNCTION)
            WelroVikTokenTypes.CSS_COLOR -> pack(WelroVikHighlighterKeys.CSS_COLOR)
            WelroVikTokenTypes.CSS_UNIT -> pack(WelroVikHighlighterKeys.CSS_UNIT)
            WelroVikTokenTypes.CSS_VALUE -> pack(WelroVikHighlighterKeys.CSS_VALUE)
            WelroVikTokenTypes.STRING -> pack(WelroVikHighlighterKeys.STRING)
            WelroVikTokenTypes.NUMBER -> pack(WelroVikHighlighterKeys.NUMBER)
            WelroVikTokenTypes.OPERATOR -> pack(WelroVikHighlighterKeys.OPERATOR)
            WelroVikTokenTypes.LINE_COMMENT -> pack(WelroVikHighlighterKeys.LINE_COMMENT)
            WelroVikTokenTypes.COMMENT -> pack(WelroVikHighlighterKeys.COMMENT)
            // The opening and closing forms of each bracket pair share one key, so LBRACE and
            // RBRACE always get the same color.
            WelroVikTokenTypes.LBRACE, WelroVikTokenTypes.RBRACE -> pack(WelroVikHighlighterKeys.BRACES)
            WelroVikTokenTypes.LPAREN, WelroVikTokenTypes.RPAREN -> pack(WelroVikHighlighterKeys.PARENTHESES)
            // Any type without a branch, such as IDENTIFIER, DOT, TEXT and WHITESPACE, falls to
            // the else below and gets an empty array, so it keeps the editor's default text
            // attributes.
            WelroVikTokenTypes.LBRACKET, WelroVikTokenTypes.RBRACKET -> pack(WelroVikHighlighterKeys.BRACKETS)
            else -> TextAttributesKey.EMPTY_ARRAY
        }
    }
}
