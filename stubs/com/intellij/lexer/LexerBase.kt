/*
 * Stand-in for the IntelliJ Platform's LexerBase, the base class WelroVikLexer extends; the IDE
 * supplies the real one.
 */
package com.intellij.lexer

abstract class LexerBase : Lexer()
