/*
 * Checks the seven jobs of the plug-in the way the platform runs them: plugin.xml leads to
 * WelroVikSyntaxHighlighterFactory, whose highlighter lexes the text and names a key per token.
 * Then the rules those jobs rest on: unterminated comments and strings, else continuations, the
 * self-closing style tag and hex colors against id selectors.
 */
package com.welrovik.rider.lang

import com.intellij.psi.tree.IElementType
import com.welrovik.rider.example.fileTypeFor
import com.welrovik.rider.example.highlighterFactoryFor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Every check goes only through the public SyntaxHighlighter and Lexer calls, so the expectations
 * hold however the lexer is built inside. An entry such as x= means the token has no key, since
 * joining an empty array gives nothing.
 */
class WelroVikHighlightingTest {
    /**
     * Passing null for both project and file matches the factory contract that either may be null.
     */
    private val highlighter = WelroVikSyntaxHighlighterFactory().getSyntaxHighlighter(null, null)

    /**
     * As a data class its equality compares all four fields. So job 6 fails on a differing state
     * as well as on a differing offset or type.
     */
    private data class Token(val start: Int, val end: Int, val type: IElementType, val state: Int)

    /**
     * Unlike colors, this keeps whitespace tokens, and job 6 restarts at their ends too. The
     * defaults lex the whole text from state 0.
     */
    private fun tokens(text: String, startOffset: Int = 0, initialState: Int = 0): List<Token> {
        val lexer = highlighter.getHighlightingLexer()
        lexer.start(text, startOffset, text.length, initialState)
        val result = mutableListOf<Token>()
        while (true) {
            val type = lexer.getTokenType() ?: return result
            // The state is read while this token is current, before advance. Job 6 restarts lexing
            // at this token's end with that state.
            result += Token(lexer.getTokenStart(), lexer.getTokenEnd(), type, lexer.getState())
            lexer.advance()
        }
    }

    /** Each non-whitespace token as its text, '=' and its key's name without WELROVIK_ (none when uncolored). */
    private fun colors(text: String): List<String> = tokens(text)
        .filter { it.type != WelroVikTokenTypes.WHITESPACE }
        .map { token ->
            text.substring(token.start, token.end) + "=" +
                highlighter.getTokenHighlights(token.type).joinToString { it.externalName.removePrefix("WELROVIK_") }
        }

    @Test
    fun `job 1 markup tags, attributes, entities, escapes and comments`() {
        // A lone &, the name b and a < followed by a space stay uncolored text, while &amp; and @@
        // are entities.
        assertEquals(
            listOf(
                "<=TAG_BRACKET", "div=INTRINSIC_TAG", "id=ATTRIBUTE_NAME", "==OPERATOR", "\"a\"=STRING",
                ">=TAG_BRACKET", "x=", "&amp;=ENTITY", "&=", "b=", "a=", "<=", "b=", "@@=ENTITY",
                "</=TAG_BRACKET", "div=INTRINSIC_TAG", ">=TAG_BRACKET", "<=TAG_BRACKET", "Button=COMPONENT_TAG",
                "/>=TAG_BRACKET", "<!-- c -->=COMMENT", "@* r *@=COMMENT",
            ),
            colors("<div id=\"a\">x &amp; & b a < b @@</div><Button/><!-- c -->@* r *@"),
        )
    }

    @Test
    fun `job 2 transitions into C# and back to markup`() {
        // The list shows where C# ends. Foo after @using stays uncolored, and c after the ) of
        // @(a()) is markup. The // comment stops before the newline, so the next } is a brace.
        // Each string form, including the doubled quote in @"x""y", is one token.
        assertEquals(
            listOf(
                "@using=DIRECTIVE", "Foo=", "@code=DIRECTIVE", "{=BRACES", "void=CSHARP_KEYWORD", "Go=CSHARP_METHOD",
                "(=PARENTHESES", ")=PARENTHESES", "{=BRACES", "if=CSHARP_CONTROL_KEYWORD", "Foo=CSHARP_TYPE", ".=",
                "Bar=CSHARP_METHOD", "(=PARENTHESES", "n=", ".=", "Length=CSHARP_PROPERTY", ")=PARENTHESES",
                ";=OPERATOR", "}=BRACES", "}=BRACES", "@title=CSHARP_PROPERTY", "@=TRANSITION_AT", "(=PARENTHESES",
                "a=CSHARP_METHOD", "(=PARENTHESES", ")=PARENTHESES", ")=PARENTHESES", "c=", "@=TRANSITION_AT",
                "{=BRACES", "s=", "==OPERATOR", "@\"x\"\"y\"=STRING", "+=OPERATOR", "$\"{n}\"=STRING", "+=OPERATOR",
                "\"\"\"r\"\"\"=STRING", "+=OPERATOR", "'\"'=STRING", "+=OPERATOR", "0x1F=NUMBER", "/* b */=COMMENT",
                "// l=LINE_COMMENT", "}=BRACES", "d=", "@foreach=CONTROL_KEYWORD", "(=PARENTHESES", "i=",
                "in=CSHARP_KEYWORD", "Items=CSHARP_TYPE", ")=PARENTHESES", "{=BRACES", "<=TAG_BRACKET",
                "p=INTRINSIC_TAG", "/>=TAG_BRACKET", "}=BRACES", "else=CONTROL_KEYWORD", "{=BRACES", "}=BRACES",
            ),
            colors(
                "@using Foo\n@code { void Go() { if Foo.Bar(n.Length); } }\n" +
                    "@title @(a()) c @{ s = @\"x\"\"y\" + $\"{n}\" + \"\"\"r\"\"\" + '\"' + 0x1F /* b */ // l\n} d\n" +
                    "@foreach (i in Items) { <p/> } else { }",
            ),
        )
    }

    @Test
    fun `job 3 style element and inline style value as CSS`() {
        // The quote that opens an inline style value is a STRING token of its own, and the CSS
        // between the quotes is lexed as in a style element. The second check drops the three
        // tokens of <style>.
        assertEquals(
            listOf(
                "<=TAG_BRACKET", "style=INTRINSIC_TAG", ">=TAG_BRACKET", "@media=CSS_AT_RULE", "#id=CSS_SELECTOR",
                ".a=CSS_SELECTOR", ":hover=CSS_PSEUDO", "{=BRACES", "--gap=CSS_VARIABLE", ":=OPERATOR",
                "1.5=NUMBER", "rem=CSS_UNIT", ";=OPERATOR", "color=CSS_PROPERTY", ":=OPERATOR", "var=CSS_FUNCTION",
                "(=PARENTHESES", "--c=CSS_VARIABLE", ")=PARENTHESES", "!important=CSS_AT_RULE", "#fff=CSS_COLOR",
                "\"x\"=STRING", "auto=CSS_VALUE", "}=BRACES", "/* c */=COMMENT", "</=TAG_BRACKET",
                "style=INTRINSIC_TAG", ">=TAG_BRACKET", "<=TAG_BRACKET", "p=INTRINSIC_TAG", "style=ATTRIBUTE_NAME",
                "==OPERATOR", "'=STRING", "margin=CSS_PROPERTY", ":=OPERATOR", "0=NUMBER", "'=STRING",
                ">=TAG_BRACKET", "t=",
            ),
            colors(
                "<style>@media #id .a:hover { --gap: 1.5rem; color: var(--c) !important #fff \"x\" auto } /* c */" +
                    "</style><p style='margin: 0'>t",
            ),
        )
        // Without a space after it, a single colon in a body is still an operator before a value.
        assertEquals(
            listOf(
                "a=CSS_SELECTOR", "{=BRACES", "b=CSS_PROPERTY", ":=OPERATOR", "red=CSS_VALUE", "}=BRACES",
                "</=TAG_BRACKET", "style=INTRINSIC_TAG", ">=TAG_BRACKET", "<=TAG_BRACKET", "p=INTRINSIC_TAG",
                "style=ATTRIBUTE_NAME", "==OPERATOR", "'=STRING", "c=CSS_PROPERTY", ":=OPERATOR", "red=CSS_VALUE",
                "'=STRING",
            ),
            colors("<style>a { b:red }</style><p style='c:red'").drop(3),
        )
    }

    @Test
    fun `job 4 Tailwind class lists`() {
        // The value splits into separate tokens for variants and class. A bracketed arbitrary
        // value stays one token despite its colon and parentheses. After the closing quote, id is
        // an ordinary attribute again.
        assertEquals(
            listOf(
                "<=TAG_BRACKET", "div=INTRINSIC_TAG", "class=ATTRIBUTE_NAME", "==OPERATOR", "\"=STRING",
                "md:hover:=TAILWIND_VARIANT", "bg-red-500=TAILWIND_CLASS", "[mask:url(a)]=TAILWIND_CLASS",
                "@state=TRANSITION_AT", "\"=STRING", "id=ATTRIBUTE_NAME", "==OPERATOR", "\"x\"=STRING",
                ">=TAG_BRACKET",
            ),
            colors("<div class=\"md:hover:bg-red-500 [mask:url(a)] @state\" id=\"x\">"),
        )
    }

    @Test
    fun `job 5 directive attribute values are C# up to their own quote`() {
        // The single-quoted 'y' inside the double-quoted @onclick value is a C# string and does
        // not end the value, which closes at the next double quote.
        assertEquals(
            listOf(
                "<=TAG_BRACKET", "Input=COMPONENT_TAG", "@bind-Value=DIRECTIVE_ATTRIBUTE", "==OPERATOR", "'=STRING",
                "Model=CSHARP_TYPE", ".=", "Name=CSHARP_PROPERTY", "'=STRING", "@onclick=DIRECTIVE_ATTRIBUTE",
                "==OPERATOR", "\"=STRING", "(=PARENTHESES", ")=PARENTHESES", "=>=OPERATOR", "Save=CSHARP_METHOD",
                "(=PARENTHESES", "'y'=STRING", ")=PARENTHESES", "\"=STRING", "disabled=ATTRIBUTE_NAME", ">=TAG_BRACKET",
            ),
            colors("<Input @bind-Value='Model.Name' @onclick=\"() => Save('y')\" disabled>"),
        )
    }

    @Test
    fun `job 6 restarting at a token boundary with the state getState gave there gives the same tokens`() {
        // Mixes markup, CSS, Tailwind, directive attributes, C# blocks and nested braces, so
        // restarts are tried in each of these modes.
        val text = "<style>.a { color: #fff; }</style>\n" +
            "<div class=\"md:p-4 @x\" style='margin: 0' @onclick=\"() => Go()\" @bind-Value='V'>" +
            "@(a(b)) @if (x) { <p>&amp;</p> } else { }</div>\n" +
            "<i class='b' style=\"color: red\">@{ var s = @\"q\"; { } }</i> @code { int n; }"
        val full = tokens(text)
        for ((i, token) in full.withIndex()) {
            // From each token's end, lexing with its recorded state must yield exactly the tokens
            // after it, states included. After the last token, both sides are empty. The platform
            // relies on this to relex from a token boundary instead of from the start.
            assertEquals(full.drop(i + 1), tokens(text, token.end, token.state), "restart at ${token.end}")
        }
    }

    @Test
    fun `job 7 plugin xml maps razor files to the WelroVik highlighter, whose keys fall back to defaults`() {
        // The lookup goes through the example's helpers, which read plugin.xml from the test
        // classpath; without that file every lookup gives null.
        val fileType = fileTypeFor("razor")
        assertSame(WelroVikFileType, fileType)
        assertSame(WelroVikLanguage, fileType!!.language)
        // Proves the lookup matches on the extension rather than returning the first registered
        // file type.
        assertNull(fileTypeFor("txt"))
        val factory = highlighterFactoryFor(fileType.language)
        // An is-check, since highlighterFactoryFor builds a new instance by reflection on each
        // call.
        assertTrue(factory is WelroVikSyntaxHighlighterFactory)

        val registered = factory!!.getSyntaxHighlighter(null, null)
        val text = "<div class=\"a:b\">&amp; @x @(f()) [<style>a { b: #fff 1px 'c' } /* d */</style>" +
            "<Button @onclick=\"e\" style=\"--v: g(1)\"/> @code { void H() { var i = 0; } }//\n"
        for (token in tokens(text)) {
            // Each key any token gets must have a fallback. The stub default keys have none, so
            // this catches a key created without one, and the message names it.
            for (key in registered.getTokenHighlights(token.type)) assertNotNull(key.fallbackAttributeKey, key.externalName)
        }
    }

    // --- Rules the jobs rest on ----------------------------------------------------------

    @Test
    fun `unterminated comments and strings run to the end of the text`() {
        // Each pair holds an opened comment or string and the entry its last token must give. The
        // opener and all text after it form one token of that kind.
        for ((text, last) in listOf(
            "@* open" to "@* open=COMMENT",
            "<!-- open" to "<!-- open=COMMENT",
            "<style>/* open" to "/* open=COMMENT",
            "<style>a { b: \"open" to "\"open=STRING",
            "@{ /* open" to "/* open=COMMENT",
            "@{ s = @\"open" to "@\"open=STRING",
            "@{ s = \"\"\"open" to "\"\"\"open=STRING",
            "<a title=\"open" to "\"open=STRING",
        )) {
            assertEquals(last, colors(text).last(), text)
        }
    }

    @Test
    fun `else is a control keyword only after a closing brace and before a block or if`() {
        // Only the else after } and before if is colored, and the if after it stays markup. else y
        // and x else { are not colored, nor is elsewhere, which holds else as a prefix.
        assertEquals(
            listOf("}=BRACES", "else=CONTROL_KEYWORD", "if=", "}=BRACES", "else=", "y=", "}=BRACES", "elsewhere=",
                "{=BRACES", "x=", "else=", "{=BRACES"),
            colors("} else if } else y } elsewhere { x else {"),
        )
    }

    @Test
    fun `a self-closing style tag leaves the text after it as markup`() {
        // In job 3, a { b } after <style> is CSS, but after a self-closing tag a and b stay plain.
        assertEquals(
            listOf("<=TAG_BRACKET", "style=INTRINSIC_TAG", "/>=TAG_BRACKET", "a=", "{=BRACES", "b=", "}=BRACES"),
            colors("<style/>a { b }"),
        )
    }

    @Test
    fun `a hash is a color only inside a rule body and with 3, 4, 6 or 8 hex digits`() {
        // #abc before the body is a selector though it has three hex digits. Inside the body #abcd
        // and #aabbccdd are colors, while five digits or a non-hex g give a selector.
        assertEquals(
            listOf("<=TAG_BRACKET", "style=INTRINSIC_TAG", ">=TAG_BRACKET", "#abc=CSS_SELECTOR", "{=BRACES",
                "#abcd=CSS_COLOR", "#abcde=CSS_SELECTOR", "#aabbccdd=CSS_COLOR", "#abg=CSS_SELECTOR", "}=BRACES"),
            colors("<style>#abc { #abcd #abcde #aabbccdd #abg }"),
        )
    }
}
