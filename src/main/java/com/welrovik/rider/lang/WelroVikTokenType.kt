/*
 * Token type tied to WelroVikLanguage whose toString prefixes its debug name, such as
 * WelroVikTokenType.STRING.
 */
package com.welrovik.rider.lang

import com.intellij.psi.tree.IElementType

class WelroVikTokenType(debugName: String) : IElementType(debugName, WelroVikLanguage) {
    override fun toString(): String = "WelroVikTokenType." + super.toString()
}
