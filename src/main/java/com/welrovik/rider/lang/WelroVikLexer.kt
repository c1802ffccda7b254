/*
 * Turns a character range into a stream of highlighting tokens, one token per advance() call.
 * start() restores the machine from a packed int, and each advance() reads one token starting at
 * the previous tokenEnd and may switch state. Whitespace is handled in advance() itself;
 * everything else is sent by state to lexMarkup, lexOpenTag, lexClassAttribute, lexStyle or
 * lexCode, which all share the buffer, the token bounds and the state fields. A '<' in markup
 * enters the open-tag state. A tag's '>' returns to markup or enters style. A quoted attribute
 * value enters a class, style or C# sub-state, and '@' transitions enter code states that return
 * to markup when the bracket depth falls back to zero. getState() packs the state, the pending
 * style-tag flag, the pending attribute kind and the depth into one int, so the platform can
 * restart lexing partway through a document.
 */
package com.welrovik.rider.lang

import com.intellij.lexer.LexerBase
import com.intellij.psi.tree.IElementType
import kotlin.math.max
import kotlin.math.min

/**
 * A context-sensitive lexer that segments source into a token stream for highlighting.
 *
 * The grammar is emulated with an explicit state machine.  The lexer tracks whether it
 * is currently scanning markup, the interior of an opening tag, a CSS block (the body of
 * a `<style>` element), or a C# block (an implicit code block, a `@expression`, or a
 * control-flow condition).  Nested C# braces and parentheses are tracked with a depth
 * counter so that regions may span multiple lines.
 */
class WelroVikLexer : LexerBase() {

    /**
     * The text being lexed. All offsets index it directly, so the lexed range need not start at
     * zero.
     */
    private var buffer: CharSequence = ""
    /**
     * Exclusive end of the lexed range. Every scan stops here, so no token runs past it even when
     * the buffer is longer.
     */
    private var endOffset = 0

    /**
     * Together with tokenEnd this bounds the current token as [tokenStart, tokenEnd). advance()
     * starts the next token at the old tokenEnd, so every branch must set tokenEnd past tokenStart
     * or the lexer would stall.
     */
    private var tokenStart = 0
    private var tokenEnd = 0
    /**
     * Null once the end of the range is reached, which signals the end of the token stream.
     */
    private var tokenType: IElementType? = null

    // --- Machine state -------------------------------------------------------------------

    private var state = STATE_MARKUP
    /**
     * Set when the name directly after '<' is "style" in any case. The tag's closing '>' consumes
     * it and enters STATE_STYLE; '/>' clears it without entering.
     */
    private var pendingStyleTag = false
    /**
     * Kind of the attribute name just read. The next quote character in the tag consumes it to
     * choose a quoted-value sub-state; the tag name, any later attribute name and the tag's end
     * reset it.
     */
    private var pendingAttrKind = ATTR_NONE
    /**
     * Nesting counter shared by several states: braces in STATE_CODE and STATE_STYLE, and
     * parentheses in STATE_CSHARP_PAREN. It is kept between 0 and 250 so it fits the 8 bits
     * getState() gives it.
     */
    private var depth = 0

    /**
     * Unpacks initialState with the same bit layout getState() writes. For example, 515 unpacks to
     * state 3 (STATE_CODE), no pending style tag, ATTR_NONE and depth 2.
     */
    override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
        this.buffer = buffer
        this.endOffset = endOffset
        tokenStart = startOffset
        tokenEnd = startOffset

        state = initialState and 0x1F
        pendingStyleTag = (initialState and 0x20) != 0
        pendingAttrKind = (initialState ushr 6) and 0x3
        depth = (initialState ushr 8) and 0xFF

        // tokenEnd was set to startOffset, so this reads the first token from there; the getters
        // report that token right away.
        advance()
    }

    /**
     * Bits 0–4 hold the state, bit 5 the style-tag flag, bits 6–7 the attribute kind and bits 8–15
     * the depth. For example, STATE_ATTR_STYLE_DQ (6) with depth 1 packs to 6 or (1 shl 8) = 262.
     * Because it is read after a token, it describes how the next token will be lexed.
     */
    override fun getState(): Int =
        (state and 0x1F) or
            (if (pendingStyleTag) 0x20 else 0) or
            ((pendingAttrKind and 0x3) shl 6) or
            ((depth and 0xFF) shl 8)

    override fun getTokenType(): IElementType? = tokenType
    override fun getTokenStart(): Int = tokenStart
    override fun getTokenEnd(): Int = tokenEnd
    override fun getBufferSequence(): CharSequence = buffer
    override fun getBufferEnd(): Int = endOffset

    override fun advance() {
        tokenStart = tokenEnd
        // Reaching the end of the range yields a null token type, which ends the stream.
        if (tokenStart >= endOffset) {
            tokenType = null
            return
        }

        // Whitespace is never significant to highlighting, so consume a contiguous run in
        // a single token regardless of the active sub-lexer.
        if (buffer[tokenStart].isWhitespace()) {
            // Since whitespace is taken here in every state, no sub-lexer ever sees whitespace at
            // tokenStart. Whitespace also never changes the state, so a quoted class value stays
            // in its sub-state between class names.
            var i = tokenStart + 1
            while (i < endOffset && buffer[i].isWhitespace()) i++
            tokenEnd = i
            tokenType = WelroVikTokenTypes.WHITESPACE
            return
        }

        // Any state value not listed, including STATE_MARKUP, falls to lexMarkup.
        when (state) {
            STATE_OPEN_TAG -> lexOpenTag()
            STATE_STYLE -> lexStyle(null)
            STATE_CODE -> lexCode(null, false)
            // The quote passed in is the one that opened the value, and only that character closes
            // it.
            STATE_ATTR_CLASS_DQ -> lexClassAttribute('"')
            STATE_ATTR_CLASS_SQ -> lexClassAttribute('\'')
            STATE_ATTR_STYLE_DQ -> lexStyle('"')
            STATE_ATTR_STYLE_SQ -> lexStyle('\'')
            STATE_ATTR_CSHARP_DQ -> lexCode('"', false)
            STATE_ATTR_CSHARP_SQ -> lexCode('\'', false)
            STATE_CSHARP_PAREN -> lexCode(null, true)
            else -> lexMarkup()
        }
    }

    // --- Markup (outside any element) ----------------------------------------------------

    private fun lexMarkup() {
        // Checks run in priority order: comments, escaped transitions, '@' transitions, else
        // continuations, tags, brackets, entities, and then plain text.
        val c = buffer[tokenStart]

        // Razor comment: @* ... *@
        if (c == '@' && startsWith("@*")) {
            val close = indexOf("*@", tokenStart + 2)
            // An unterminated comment becomes a single token that runs to endOffset.
            tokenEnd = if (close >= 0) close + 2 else endOffset
            tokenType = WelroVikTokenTypes.COMMENT
            return
        }

        // HTML comment: <!-- ... -->
        if (c == '<' && startsWith("<!--")) {
            val close = indexOf("-->", tokenStart + 4)
            tokenEnd = if (close >= 0) close + 3 else endOffset
            tokenType = WelroVikTokenTypes.COMMENT
            return
        }

        // Escaped transitions: @@ and @:
        if (c == '@' && startsWith("@@")) {
            // Taking both characters means the second '@' can never start a transition.
            tokenEnd = tokenStart + 2
            tokenType = WelroVikTokenTypes.ENTITY
            return
        }
        if (c == '@' && startsWith("@:")) {
            tokenEnd = tokenStart + 2
            tokenType = WelroVikTokenTypes.TRANSITION_AT
            return
        }

        // Razor transition: @keyword, @{ code block, @(expression), or @identifier.
        if (c == '@') {
            // For '@(' and '@{' only the '@' is emitted here. The bracket becomes the first token
            // of the code state and raises depth from 0 to 1, so its matching closer brings depth
            // back to 0 and returns to markup. Example "@(a(b))": '(' gives 1, '(' gives 2, ')'
            // gives 1, ')' gives 0 and then markup.
            var p = tokenStart + 1
            if (p < endOffset && buffer[p] == '(') {
                tokenEnd = p
                tokenType = WelroVikTokenTypes.TRANSITION_AT
                state = STATE_CSHARP_PAREN
                depth = 0
                return
            }
            if (p < endOffset && buffer[p] == '{') {
                tokenEnd = p
                tokenType = WelroVikTokenTypes.TRANSITION_AT
                state = STATE_CODE
                depth = 0
                return
            }

            // The token includes the '@', but the word compared below does not.
            while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '_')) p++
            if (p > tokenStart + 1) {
                val word = buffer.subSequence(tokenStart + 1, p).toString()
                tokenEnd = p
                // Any word not in a keyword set, such as "@Title", is tokenized as
                // CSHARP_PROPERTY.
                tokenType = when {
                    // Checked before DIRECTIVES, so "@code" both counts as a directive and enters
                    // block code at depth 0, letting the '{' after it open the block.
                    word == "code" -> {
                        state = STATE_CODE
                        depth = 0
                        WelroVikTokenTypes.DIRECTIVE
                    }
                    word in DIRECTIVES -> WelroVikTokenTypes.DIRECTIVE
                    word in CONTROL_KEYWORDS -> {
                        // Peek ahead so `foreach (` enters parenthesized C# mode.
                        var k = p
                        // Only spaces and tabs are skipped, so a '(' on the next line leaves the
                        // state as markup.
                        while (k < endOffset && (buffer[k] == ' ' || buffer[k] == '\t')) k++
                        if (k < endOffset && buffer[k] == '(') {
                            state = STATE_CSHARP_PAREN
                            depth = 0
                        }
                        WelroVikTokenTypes.CONTROL_KEYWORD
                    }
                    else -> WelroVikTokenTypes.CSHARP_PROPERTY
                }
                return
            }

            // A lone '@' not followed by an identifier, '(' or '{' becomes a one-character
            // transition.
            tokenEnd = tokenStart + 1
            tokenType = WelroVikTokenTypes.TRANSITION_AT
            return
        }

        // Control-flow continuation: } else { / } else if (...)
        if (c == 'e' && isControlElseAtTokenStart()) {
            // Only the four letters of "else" are consumed; a chained "if" or '{' is lexed by
            // later calls.
            tokenEnd = tokenStart + 4
            tokenType = WelroVikTokenTypes.CONTROL_KEYWORD
            return
        }

        if (c == '<') {
            // The tag name after "</" is read in the open-tag state, where lexOpenTag recognizes
            // it as a closing name by looking back at "</".
            if (startsWith("</")) {
                tokenEnd = tokenStart + 2
                tokenType = WelroVikTokenTypes.TAG_BRACKET
                state = STATE_OPEN_TAG
                pendingAttrKind = ATTR_NONE
                return
            }
            // '<' starts a tag only before a letter or '>', so "a < b" or "<5" stays text.
            if (tokenStart + 1 < endOffset && (buffer[tokenStart + 1].isLetter() || buffer[tokenStart + 1] == '>')) {
                tokenEnd = tokenStart + 1
                tokenType = WelroVikTokenTypes.TAG_BRACKET
                state = STATE_OPEN_TAG
                pendingAttrKind = ATTR_NONE
                return
            }
        }

        // In markup, brackets are single-character tokens with no depth change. The '{' and '}' of
        // a control block arrive here because the code state ended when the condition's ')'
        // closed.
        when (c) {
            '(' -> { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.LPAREN; return }
            ')' -> { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.RPAREN; return }
            '[' -> { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.LBRACKET; return }
            ']' -> { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.RBRACKET; return }
            '{' -> { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.LBRACE; return }
            '}' -> { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.RBRACE; return }
        }

        // HTML/C# entity: &name; or &#123; or &#xAB;
        if (c == '&') {
            // An entity is letters, digits and '#' followed by ';'. Without a ';' the scan falls
            // through to text, for example "&amp;" gives a 5-character ENTITY while "& b" gives
            // TEXT "&".
            var p = tokenStart + 1
            while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '#')) p++
            if (p < endOffset && buffer[p] == ';') {
                tokenEnd = p + 1
                tokenType = WelroVikTokenTypes.ENTITY
                return
            }
        }

        // The scan starts one past tokenStart, so the first character is always consumed and
        // progress is guaranteed. Braces stop a run so they become their own tokens, but '(' does
        // not, so "foo(bar)" is one TEXT token.
        var p = tokenStart + 1
        while (p < endOffset) {
            val ch = buffer[p]
            if (ch.isWhitespace() || ch == '@' || ch == '<' || ch == '{' || ch == '}' || ch == '&') break
            p++
        }
        tokenEnd = p
        tokenType = WelroVikTokenTypes.TEXT
    }

    // --- Inside an opening tag: attributes -----------------------------------------------

    private fun lexOpenTag() {
        // Reached after "<" or "</" and for every token up to the tag's '>'.
        val c = buffer[tokenStart]

        if (startsWith("/>")) {
            // Ends the tag without entering STATE_STYLE, even for a self-closing style tag.
            tokenEnd = tokenStart + 2
            tokenType = WelroVikTokenTypes.TAG_BRACKET
            pendingStyleTag = false
            pendingAttrKind = ATTR_NONE
            state = STATE_MARKUP
            return
        }
        if (c == '>') {
            // For a style tag the body is lexed as CSS at depth 0, where top-level words are
            // selectors. After "</style", the name seen after "</" cleared the flag, so this '>'
            // returns to markup.
            tokenEnd = tokenStart + 1
            tokenType = WelroVikTokenTypes.TAG_BRACKET
            pendingAttrKind = ATTR_NONE
            if (pendingStyleTag) {
                state = STATE_STYLE
                depth = 0
            } else {
                state = STATE_MARKUP
            }
            pendingStyleTag = false
            return
        }

        if (c == '=') {
            // Leaves pendingAttrKind untouched, so the quote after '=' still sees which attribute
            // it belongs to.
            tokenEnd = tokenStart + 1
            tokenType = WelroVikTokenTypes.OPERATOR
            return
        }

        if (c == '"' || c == '\'') {
            // The quote consumes pendingAttrKind. Class, style and directive values get their own
            // sub-state, closed only by the same quote character; any other value is one STRING
            // token through the matching quote.
            when (pendingAttrKind) {
                ATTR_CSHARP -> {
                    tokenEnd = tokenStart + 1
                    tokenType = WelroVikTokenTypes.STRING
                    state = if (c == '"') STATE_ATTR_CSHARP_DQ else STATE_ATTR_CSHARP_SQ
                    pendingAttrKind = ATTR_NONE
                    return
                }
                ATTR_CLASS -> {
                    tokenEnd = tokenStart + 1
                    tokenType = WelroVikTokenTypes.STRING
                    state = if (c == '"') STATE_ATTR_CLASS_DQ else STATE_ATTR_CLASS_SQ
                    pendingAttrKind = ATTR_NONE
                    return
                }
                ATTR_STYLE -> {
                    tokenEnd = tokenStart + 1
                    tokenType = WelroVikTokenTypes.STRING
                    state = if (c == '"') STATE_ATTR_STYLE_DQ else STATE_ATTR_STYLE_SQ
                    pendingAttrKind = ATTR_NONE
                    // Depth 1 makes lexStyle treat the inline value as a declaration body, so
                    // "color: red" gives a property and a value rather than selectors. The closing
                    // quote resets depth to 0.
                    depth = 1
                    return
                }
                else -> {
                    // No escapes are recognized, and an unterminated value runs to endOffset.
                    var p = tokenStart + 1
                    while (p < endOffset && buffer[p] != c) p++
                    if (p < endOffset) p++
                    tokenEnd = p
                    tokenType = WelroVikTokenTypes.STRING
                    return
                }
            }
        }

        if (c == '@') {
            // ':' and '-' are part of the name, so "@bind-Value" or "@bind:event" is one token.
            // The quoted value that follows is lexed as C#.
            var p = tokenStart + 1
            while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '-' || buffer[p] == '_' || buffer[p] == ':')) p++
            tokenEnd = p
            pendingAttrKind = ATTR_CSHARP
            tokenType = WelroVikTokenTypes.DIRECTIVE_ATTRIBUTE
            return
        }

        if (!c.isLetter() && c != '_') {
            // Any other character that cannot start a name, such as '/' not followed by '>', is a
            // one-character operator.
            tokenEnd = tokenStart + 1
            tokenType = WelroVikTokenTypes.OPERATOR
            return
        }

        var p = tokenStart + 1
        // '-', '_' and '.' continue a name, so "data-id" and "Foo.Bar" are single tokens.
        while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '-' || buffer[p] == '_' || buffer[p] == '.')) p++
        val word = buffer.subSequence(tokenStart, p).toString()
        tokenEnd = p

        // A name counts as a tag name only when it directly follows "<" or "</", so a tag name
        // must touch its bracket.
        val afterLt = tokenStart >= 1 && buffer[tokenStart - 1] == '<'
        val afterLtSlash = tokenStart >= 2 && buffer[tokenStart - 2] == '<' && buffer[tokenStart - 1] == '/'

        when {
            afterLt -> {
                pendingStyleTag = word.equals("style", ignoreCase = true)
                pendingAttrKind = ATTR_NONE
            }
            afterLtSlash -> {
                pendingStyleTag = false
                pendingAttrKind = ATTR_NONE
            }
        }

        val isTagName = afterLt || afterLtSlash

        // Matched case-insensitively, and each new attribute name replaces the previous kind. For
        // example, class= gives ATTR_CLASS and any other name gives ATTR_NONE.
        if (!isTagName) {
            pendingAttrKind = when (word.lowercase()) {
                "class" -> ATTR_CLASS
                "style" -> ATTR_STYLE
                else -> ATTR_NONE
            }
        }

        // Tag names that start with an uppercase letter are components, so "<Button" gives
        // COMPONENT_TAG while "<div" gives INTRINSIC_TAG.
        tokenType = if (isTagName) {
            if (c.isUpperCase()) WelroVikTokenTypes.COMPONENT_TAG else WelroVikTokenTypes.INTRINSIC_TAG
        } else {
            WelroVikTokenTypes.ATTRIBUTE_NAME
        }
    }

    // --- Inside a class="" attribute -----------------------------------------------------

    private fun lexClassAttribute(quote: Char) {
        // Emits one class or variant token per call between the quotes.
        val c = buffer[tokenStart]

        if (c == quote) {
            // Returning to the open-tag state allows further attributes after the value.
            tokenEnd = tokenStart + 1
            tokenType = WelroVikTokenTypes.STRING
            state = STATE_OPEN_TAG
            return
        }

        // Nested C# expression inside the class value: class="btn @state".
        if (c == '@') {
            // The expression runs up to the quote, whitespace or ')', so in class="btn @state" the
            // text "@state" is one token.
            var p = tokenStart + 1
            while (p < endOffset && buffer[p] != quote && !buffer[p].isWhitespace() && buffer[p] != ')') p++
            tokenEnd = p
            tokenType = WelroVikTokenTypes.TRANSITION_AT
            return
        }

        // Scans one whitespace-delimited class. It tracks the last ':' outside square brackets, so
        // colons inside an arbitrary value like "[mask:url()]" do not split it.
        var p = tokenStart
        var bracketDepth = 0
        var lastColon = -1
        while (p < endOffset && !buffer[p].isWhitespace() && buffer[p] != quote) {
            when (buffer[p]) {
                '[' -> bracketDepth++
                ']' -> bracketDepth = max(0, bracketDepth - 1)
                ':' -> if (bracketDepth == 0) lastColon = p
            }
            p++
        }

        // The prefix through the last top-level colon is one token, and the next call reads the
        // rest. For example, "md:hover:bg-red-500" gives "md:hover:" as a variant and then
        // "bg-red-500" as a class. A colon at tokenStart itself does not count.
        if (lastColon > tokenStart) {
            tokenEnd = lastColon + 1
            tokenType = WelroVikTokenTypes.TAILWIND_VARIANT
            return
        }

        // max keeps the token at least one character long.
        tokenEnd = max(tokenStart + 1, p)
        tokenType = WelroVikTokenTypes.TAILWIND_CLASS
    }

    // --- Inside a <style> element or an inline style="" value ----------------------------

    private fun lexStyle(inlineQuote: Char?) {
        // Serves both a style element body (inlineQuote null) and an inline style value. depth
        // counts braces, so depth > 0 means inside a rule body and 0 means selector level.
        val c = buffer[tokenStart]

        if (inlineQuote != null && c == inlineQuote) {
            // depth is reset so the brace count does not leak into the tag.
            tokenEnd = tokenStart + 1
            tokenType = WelroVikTokenTypes.STRING
            state = STATE_OPEN_TAG
            depth = 0
            return
        }

        if (inlineQuote == null && isClosingStyleTag()) {
            // Only "</style" followed by optional whitespace and '>' ends the body. Just "</" is
            // emitted here, and the open-tag state reads "style" and '>'.
            tokenEnd = tokenStart + 2
            tokenType = WelroVikTokenTypes.TAG_BRACKET
            state = STATE_OPEN_TAG
            depth = 0
            return
        }

        if (c == '/' && startsWith("/*")) {
            val close = indexOf("*/", tokenStart + 2)
            tokenEnd = if (close >= 0) close + 2 else endOffset
            tokenType = WelroVikTokenTypes.COMMENT
            return
        }

        if (c == '"' || c == '\'') {
            // CSS strings honor backslash escapes, and an unterminated string runs to endOffset.
            var p = tokenStart + 1
            while (p < endOffset && buffer[p] != c) {
                if (buffer[p] == '\\' && p + 1 < endOffset) p += 2 else p++
            }
            if (p < endOffset) p++
            tokenEnd = p
            tokenType = WelroVikTokenTypes.STRING
            return
        }

        // The upper bound of 250 keeps depth inside its 8 packed bits, and '}' never takes it
        // below 0.
        if (c == '{') { depth = min(250, depth + 1); tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.LBRACE; return }
        if (c == '}') { depth = max(0, depth - 1); tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.RBRACE; return }
        if (c == '(') { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.LPAREN; return }
        if (c == ')') { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.RPAREN; return }
        if (c == '[') { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.LBRACKET; return }
        if (c == ']') { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.RBRACKET; return }

        // @media, @keyframes, @layer, etc.
        if (c == '@') {
            var p = tokenStart + 1
            while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '-')) p++
            tokenEnd = p
            tokenType = WelroVikTokenTypes.CSS_AT_RULE
            return
        }

        if (c == '!' && startsWith("!important")) {
            // "!important" is emitted as one 10-character token.
            tokenEnd = tokenStart + 10
            tokenType = WelroVikTokenTypes.CSS_AT_RULE
            return
        }

        // Pseudo-elements / pseudo-classes: :hover, ::after, :nth-child(2n)
        if (c == ':') {
            // One or two colons followed by a name form a pseudo token. A colon followed by a
            // space, as in "color: red", or a single colon inside a body (depth > 0), as in
            // "color:red", is a one-character operator.
            var p = tokenStart + 1
            if (p < endOffset && buffer[p] == ':') p++
            if ((depth == 0 || p > tokenStart + 1) && p < endOffset && (buffer[p].isLetter() || buffer[p] == '-')) {
                while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '-' || buffer[p] == '_')) p++
                tokenEnd = p
                tokenType = WelroVikTokenTypes.CSS_PSEUDO
            } else {
                tokenEnd = tokenStart + 1
                tokenType = WelroVikTokenTypes.OPERATOR
            }
            return
        }

        // Class selector: .btn
        if (c == '.' && tokenStart + 1 < endOffset &&
            (buffer[tokenStart + 1].isLetter() || buffer[tokenStart + 1] == '_' || buffer[tokenStart + 1] == '-')) {
            // Requires a letter, '_' or '-' after the dot, so ".5" gives a '.' operator followed
            // by a number.
            var p = tokenStart + 2
            while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '-' || buffer[p] == '_')) p++
            tokenEnd = p
            tokenType = WelroVikTokenTypes.CSS_SELECTOR
            return
        }

        // CSS custom property definition/reference: --name
        if (c == '-' && startsWith("--")) {
            // Checked before the number and identifier branches so "--gap" stays one token.
            var p = tokenStart + 2
            while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '-' || buffer[p] == '_')) p++
            tokenEnd = p
            tokenType = WelroVikTokenTypes.CSS_VARIABLE
            return
        }

        // ID selector: #id or hex color: #3b82f6
        if (c == '#') {
            var p = tokenStart + 1
            while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '-' || buffer[p] == '_')) p++
            val body = buffer.subSequence(tokenStart + 1, p)
            // A hex color requires 3, 4, 6 or 8 hex digits and a brace body (depth > 0). For
            // example, "#fff" inside a rule is CSS_COLOR, while "#header", or "#abc" at depth 0,
            // is a selector.
            val isHex = (body.length == 3 || body.length == 4 || body.length == 6 || body.length == 8) &&
                body.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
            tokenEnd = p
            tokenType = if (depth > 0 && isHex) WelroVikTokenTypes.CSS_COLOR else WelroVikTokenTypes.CSS_SELECTOR
            return
        }

        // Numbers with optional CSS unit handled in the identifier/unit branch below.
        if (c.isDigit() || (c == '-' && tokenStart + 1 < endOffset && buffer[tokenStart + 1].isDigit())) {
            // Only digits and dots are taken, so a unit is a separate token. For example, "1.5rem"
            // gives NUMBER "1.5", then "rem" is a unit because a digit directly precedes it. A '-'
            // followed by a digit starts a negative number.
            var p = tokenStart + 1
            while (p < endOffset && (buffer[p].isDigit() || buffer[p] == '.')) p++
            tokenEnd = p
            tokenType = WelroVikTokenTypes.NUMBER
            return
        }

        if (c == '%') {
            tokenEnd = tokenStart + 1
            tokenType = WelroVikTokenTypes.CSS_UNIT
            return
        }

        if (c.isLetter() || c == '-') {
            var p = tokenStart + 1
            while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '-' || buffer[p] == '_')) p++
            val word = buffer.subSequence(tokenStart, p).toString()
            tokenEnd = p

            // A word is a unit only when a digit touches it and its lowercase form is in
            // CSS_UNITS. Standalone "px" is a value or a selector.
            if (tokenStart > 0 && buffer[tokenStart - 1].isDigit() && word.lowercase() in CSS_UNITS) {
                tokenType = WelroVikTokenTypes.CSS_UNIT
                return
            }
            // The '(' must follow immediately, as in "rgb(" or "var(".
            if (p < endOffset && buffer[p] == '(') {
                tokenType = WelroVikTokenTypes.CSS_FUNCTION
                return
            }

            // Inside a declaration, an identifier immediately (modulo spaces) before a single
            // colon is the property name; otherwise it is a value keyword.
            var k = p
            // Only spaces are skipped, not tabs. For example, "div" at depth 0 is a selector;
            // inside a body "display :" gives a property and "flex" a value.
            while (k < endOffset && buffer[k] == ' ') k++
            val isProperty = depth > 0 && k < endOffset && buffer[k] == ':'
                && !(k + 1 < endOffset && buffer[k + 1] == ':')
            tokenType = if (isProperty) WelroVikTokenTypes.CSS_PROPERTY else if (depth > 0) WelroVikTokenTypes.CSS_VALUE else WelroVikTokenTypes.CSS_SELECTOR
            return
        }

        // Any remaining character, such as ',' or ';', is a one-character operator.
        tokenEnd = tokenStart + 1
        tokenType = WelroVikTokenTypes.OPERATOR
    }

    // --- C# code inside @{ } / @( ) / implicit blocks ------------------------------------

    private fun lexCode(stopQuote: Char?, stopOnParen: Boolean) {
        // Serves three modes. Block code (no stopQuote, stopOnParen false) tracks braces.
        // Parenthesized code (stopOnParen) tracks parentheses. Attribute code (stopQuote set)
        // tracks neither and ends only at its quote.
        val c = buffer[tokenStart]

        // The closing quote of an attribute encountered while scanning an attribute expression.
        if (stopQuote != null && c == stopQuote) {
            tokenEnd = tokenStart + 1
            tokenType = WelroVikTokenTypes.STRING
            state = STATE_OPEN_TAG
            return
        }

        if (c == '/' && startsWith("//")) {
            var p = tokenStart + 2
            // Stops before '\n', so the newline becomes a whitespace token.
            while (p < endOffset && buffer[p] != '\n') p++
            tokenEnd = p
            tokenType = WelroVikTokenTypes.LINE_COMMENT
            return
        }
        if (c == '/' && startsWith("/*")) {
            val close = indexOf("*/", tokenStart + 2)
            tokenEnd = if (close >= 0) close + 2 else endOffset
            tokenType = WelroVikTokenTypes.COMMENT
            return
        }

        // String and character literals, including verbatim (@"") and raw ("""...""") forms.
        if (startsWith("\"\"\"")) {
            // A raw string ends at the next triple quote, or at endOffset if there is none.
            val close = indexOf("\"\"\"", tokenStart + 3)
            tokenEnd = if (close >= 0) close + 3 else endOffset
            tokenType = WelroVikTokenTypes.STRING
            return
        }
        // Recognized openers are '"', '\'', '@"', '$"', '$@"' and '@$"'; every prefixed form
        // yields '"'.
        val quote = when {
            c == '"' || c == '\'' -> c
            (c == '@' || c == '$') && tokenStart + 1 < endOffset && buffer[tokenStart + 1] == '"' -> '"'
            c == '$' && tokenStart + 2 < endOffset && buffer[tokenStart + 1] == '@' && buffer[tokenStart + 2] == '"' -> '"'
            c == '@' && tokenStart + 2 < endOffset && buffer[tokenStart + 1] == '$' && buffer[tokenStart + 2] == '"' -> '"'
            else -> null
        }
        // Inside an attribute whose quote matches, no string starts here. For example, '@"' inside
        // a double-quoted attribute gives a one-character '@' operator, and the quote then ends
        // the attribute.
        if (quote != null && (stopQuote == null || quote != stopQuote)) {
            // Verbatim means the prefix contains '@'. '$"' alone is not verbatim, so backslash
            // escapes still apply to it.
            val verbatim = c == '@' || (c == '$' && tokenStart + 1 < endOffset && buffer[tokenStart + 1] == '@')
            // Index of the opening quote, 0, 1 or 2 characters after tokenStart. For example,
            // $@"a""b" opens at tokenStart + 2, skips the doubled quote and ends after the final
            // quote.
            val openerIdx = when {
                c == '"' || c == '\'' -> tokenStart
                (c == '$' && tokenStart + 1 < endOffset && buffer[tokenStart + 1] == '@') ||
                    (c == '@' && tokenStart + 1 < endOffset && buffer[tokenStart + 1] == '$') -> tokenStart + 2
                else -> tokenStart + 1
            }
            var p = openerIdx + 1
            while (p < endOffset) {
                // A verbatim string is terminated only by an odd-length run of quotes; an even
                // run is an escaped ("") quote character within it, not the end of the literal.
                if (buffer[p] == quote) {
                    if (verbatim && p + 1 < endOffset && buffer[p + 1] == quote) {
                        p += 2
                        continue
                    }
                    p++
                    break
                }
                // Outside verbatim strings a backslash skips the next character, so \" does not
                // end the literal. An unterminated literal runs to endOffset.
                if (!verbatim && buffer[p] == '\\' && p + 1 < endOffset) p += 2 else p++
            }
            tokenEnd = p
            tokenType = WelroVikTokenTypes.STRING
            return
        }

        when (c) {
            '{' -> {
                // Braces count only in block code. Example "@{ var x = 1; }": '{' raises depth to
                // 1, '}' lowers it to 0 and returns to markup.
                if (!stopOnParen && stopQuote == null) depth = min(250, depth + 1)
                tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.LBRACE; return
            }
            '}' -> {
                if (!stopOnParen && stopQuote == null) {
                    depth = max(0, depth - 1)
                    if (depth == 0) state = STATE_MARKUP
                }
                tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.RBRACE; return
            }
            '(' -> {
                // Parentheses count only in paren mode, so "@if (x > 0)" leaves code right after
                // the outer ')'.
                if (stopOnParen) depth = min(250, depth + 1)
                tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.LPAREN; return
            }
            ')' -> {
                if (stopOnParen) {
                    depth = max(0, depth - 1)
                    if (depth == 0) state = STATE_MARKUP
                }
                tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.RPAREN; return
            }
            '[' -> { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.LBRACKET; return }
            ']' -> { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.RBRACKET; return }
            '.' -> { tokenEnd = tokenStart + 1; tokenType = WelroVikTokenTypes.DOT; return }
        }

        if (c == '=' && startsWith("=>")) {
            // A lone '=' falls through to the one-character operator branch below.
            tokenEnd = tokenStart + 2
            tokenType = WelroVikTokenTypes.OPERATOR
            return
        }

        if (c.isDigit()) {
            var p = tokenStart + 1
            // Letters, digits, '.' and '_' continue a number, so "0xFF", "1_000" and "1.5f" are
            // each one token.
            while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '.' || buffer[p] == '_')) p++
            tokenEnd = p
            tokenType = WelroVikTokenTypes.NUMBER
            return
        }

        if (!c.isLetter() && c != '_') {
            // Any other symbol, such as '+' or ';', is a one-character operator.
            tokenEnd = tokenStart + 1
            tokenType = WelroVikTokenTypes.OPERATOR
            return
        }

        var p = tokenStart + 1
        while (p < endOffset && (buffer[p].isLetterOrDigit() || buffer[p] == '_')) p++
        val word = buffer.subSequence(tokenStart, p).toString()
        tokenEnd = p

        // Looks back one character for '.' and forward past spaces and tabs for '('.
        val afterDot = tokenStart > 0 && buffer[tokenStart - 1] == '.'
        var k = p
        while (k < endOffset && (buffer[k] == ' ' || buffer[k] == '\t')) k++
        val beforeParen = k < endOffset && buffer[k] == '('

        // Checks run in priority order. For example, in "Foo.Bar()" the word "Foo" is a type and
        // "Bar" is a method because beforeParen wins over afterDot; in "x.Length", "Length" is a
        // property.
        tokenType = when {
            word in CSHARP_CONTROL_KEYWORDS -> WelroVikTokenTypes.CSHARP_CONTROL_KEYWORD
            word in CSHARP_KEYWORDS -> WelroVikTokenTypes.CSHARP_KEYWORD
            beforeParen -> WelroVikTokenTypes.CSHARP_METHOD
            afterDot -> WelroVikTokenTypes.CSHARP_PROPERTY
            word[0].isUpperCase() -> WelroVikTokenTypes.CSHARP_TYPE
            else -> WelroVikTokenTypes.IDENTIFIER
        }
    }

    // --- Helpers -------------------------------------------------------------------------

    /** Whether the current position is the `else` of a control-flow continuation. */
    private fun isControlElseAtTokenStart(): Boolean {
        // The boundary check rejects words like "elsewhere".
        if (!startsWith("else") || !isWordBoundary(tokenStart + 4)) return false
        // `else` must follow a closing brace, and either open a block or chain
        // another if; this avoids matching identifiers named `else`.
        var prev = tokenStart - 1
        // Looks back past whitespace, including newlines, for the closing brace.
        while (prev >= 0 && buffer[prev].isWhitespace()) prev--
        if (prev < 0 || buffer[prev] != '}') return false

        var next = tokenStart + 4
        while (next < endOffset && buffer[next].isWhitespace()) next++
        if (next >= endOffset) return false
        if (buffer[next] == '{') return true
        // The word boundary after "if" means "else iffy" is not a continuation. So "} else {" and
        // "} else if (" match, but "} else x" does not.
        if (next + 2 <= endOffset && buffer[next] == 'i' && buffer[next + 1] == 'f' &&
            isWordBoundary(next + 2)) return true
        return false
    }

    private fun isClosingStyleTag(): Boolean {
        // Needs the seven characters of "</style" within range. The name is compared
        // case-insensitively, so "</STYLE >" also matches.
        if (tokenStart + 7 > endOffset) return false
        if (buffer[tokenStart] != '<' || buffer[tokenStart + 1] != '/') return false
        val tag = "style"
        for (i in tag.indices) {
            if (buffer[tokenStart + 2 + i].lowercaseChar() != tag[i]) return false
        }
        var p = tokenStart + 7
        while (p < endOffset && buffer[p].isWhitespace()) p++
        return p < endOffset && buffer[p] == '>'
    }

    /**
     * A position at or past endOffset counts as a boundary.
     */
    private fun isWordBoundary(pos: Int): Boolean =
        pos >= endOffset || (!buffer[pos].isLetterOrDigit() && buffer[pos] != '_')

    private fun startsWith(prefix: String): Boolean {
        // Returns false when the prefix would run past endOffset.
        if (tokenStart + prefix.length > endOffset) return false
        for (i in prefix.indices) {
            if (buffer[tokenStart + i] != prefix[i]) return false
        }
        return true
    }

    private fun indexOf(needle: String, from: Int): Int {
        // Only matches that fit entirely before endOffset are found. It returns -1 when there is
        // none, and callers then extend the token to endOffset.
        val limit = endOffset - needle.length
        var i = from
        while (i <= limit) {
            var match = true
            for (j in needle.indices) {
                if (buffer[i + j] != needle[j]) {
                    match = false
                    break
                }
            }
            if (match) return i
            i++
        }
        return -1
    }

    companion object {
        /**
         * States must stay below 32 to fit the 5 bits getState() reserves for them.
         */
        private const val STATE_MARKUP = 0
        private const val STATE_OPEN_TAG = 1
        private const val STATE_STYLE = 2
        private const val STATE_CODE = 3
        private const val STATE_ATTR_CLASS_DQ = 4
        private const val STATE_ATTR_CLASS_SQ = 5
        private const val STATE_ATTR_STYLE_DQ = 6
        private const val STATE_ATTR_STYLE_SQ = 7
        private const val STATE_ATTR_CSHARP_DQ = 8
        private const val STATE_ATTR_CSHARP_SQ = 9
        private const val STATE_CSHARP_PAREN = 10

        /**
         * Attribute kinds have 2 packed bits, so at most four kinds fit.
         */
        private const val ATTR_NONE = 0
        private const val ATTR_CLASS = 1
        private const val ATTR_STYLE = 2
        private const val ATTR_CSHARP = 3

        /**
         * "code" is checked before this set is consulted, so it also switches to block code.
         */
        private val DIRECTIVES = setOf(
            "using", "namespace", "inherits", "implements", "typeparam", "attribute", "code"
        )
        /**
         * Only these words after '@' in markup can enter parenthesized code mode.
         */
        private val CONTROL_KEYWORDS = setOf("if", "foreach", "for", "while", "switch")
        /**
         * Checked before CSHARP_KEYWORDS, so these words always get the control-keyword type in
         * code.
         */
        private val CSHARP_CONTROL_KEYWORDS = setOf(
            "if", "else", "for", "foreach", "while", "do", "switch", "case", "default",
            "break", "continue", "return", "yield", "throw", "try", "catch", "finally",
            "await", "when", "goto"
        )
        private val CSHARP_KEYWORDS = setOf(
            "public", "private", "protected", "internal", "static", "readonly", "const",
            "volatile", "sealed", "abstract", "virtual", "override", "partial", "async",
            "extern", "unsafe", "class", "struct", "record", "interface", "enum", "delegate",
            "namespace", "using", "void", "var", "new", "typeof", "nameof", "sizeof", "is",
            "as", "with", "get", "set", "init", "where", "required", "scoped", "file",
            "true", "false", "null", "this", "base", "bool", "byte", "sbyte", "short",
            "ushort", "int", "uint", "long", "ulong", "nint", "nuint", "float", "double",
            "decimal", "char", "string", "object", "dynamic", "in", "out", "ref", "params",
            "and", "or", "not"
        )
        /**
         * Compared against the lowercased word, so "10PX" also counts as a unit.
         */
        private val CSS_UNITS = setOf(
            "px", "rem", "em", "vh", "vw", "vmin", "vmax", "dvh", "dvw", "ch", "ex",
            "cm", "mm", "in", "pt", "pc", "fr", "deg", "rad", "grad", "turn", "ms", "s", "%"
        )
    }
}
