/*
 * Stand-in for the IntelliJ Platform's Lexer, which Maven Central does not serve; the IDE supplies the
 * real class. It holds only the members WelroVikLexer overrides: the platform starts a lexer on a
 * range with an initial state, then reads one token at a time and calls advance() for the next.
 */
package com.intellij.lexer

import com.intellij.psi.tree.IElementType

abstract class Lexer {
    abstract fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int)
    abstract fun getState(): Int
    abstract fun getTokenType(): IElementType?
    abstract fun getTokenStart(): Int
    abstract fun getTokenEnd(): Int
    abstract fun advance()
    abstract fun getBufferSequence(): CharSequence
    abstract fun getBufferEnd(): Int
}
