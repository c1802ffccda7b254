/*
 * Stand-in for the IntelliJ Platform's IElementType, which Maven Central does not serve; the IDE
 * supplies the real class. A token type tied to a language, printed as its debug name.
 */
package com.intellij.psi.tree

import com.intellij.lang.Language

open class IElementType(private val debugName: String, val language: Language?) {
    override fun toString(): String = debugName
}
