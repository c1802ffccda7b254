/*
 * The WelroVik language, with id "WelroVik". Every WelroVikTokenType is tied to it, WelroVikFileType
 * maps .razor files to it, and plugin.xml registers WelroVikSyntaxHighlighterFactory under its id.
 */
package com.welrovik.rider.lang

import com.intellij.lang.Language

object WelroVikLanguage : Language("WelroVik")
