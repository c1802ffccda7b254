/*
 * Stand-in for the IntelliJ Platform's LanguageFileType, which Maven Central does not serve; the IDE
 * supplies the real class. A file type that plugin.xml maps file extensions to, tied to the language
 * whose registrations, such as its syntax-highlighter factory, its files get.
 */
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language
import javax.swing.Icon

abstract class LanguageFileType protected constructor(val language: Language) {
    abstract fun getName(): String
    abstract fun getDescription(): String
    abstract fun getDefaultExtension(): String
    abstract fun getIcon(): Icon?
}
