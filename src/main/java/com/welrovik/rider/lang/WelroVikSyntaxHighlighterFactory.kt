/*
 * Supplies the platform with a WelroVikSyntaxHighlighter, building a new one per request and
 * ignoring the project and file, which may be null.
 */
package com.welrovik.rider.lang

import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class WelroVikSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
    override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter = WelroVikSyntaxHighlighter()
}
