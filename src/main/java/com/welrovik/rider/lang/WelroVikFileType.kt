/*
 * The file type plugin.xml maps .razor files to. It ties them to WelroVikLanguage, so the platform
 * colors them with the highlighter registered for that language; the platform reads the single
 * INSTANCE named in plugin.xml.
 */
package com.welrovik.rider.lang

import com.intellij.openapi.fileTypes.LanguageFileType
import javax.swing.Icon

object WelroVikFileType : LanguageFileType(WelroVikLanguage) {
    override fun getName(): String = "WelroVik"
    override fun getDescription(): String = "WelroVik component file"
    override fun getDefaultExtension(): String = "razor"
    /**
     * No icon is shipped, so the platform shows its default one.
     */
    override fun getIcon(): Icon? = null
}
