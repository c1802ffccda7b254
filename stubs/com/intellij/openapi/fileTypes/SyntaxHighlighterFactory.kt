/*
 * Stand-in for the IntelliJ Platform's SyntaxHighlighterFactory, which Maven Central does not serve;
 * the IDE supplies the real class. plugin.xml registers one per language, and the platform asks it
 * for the highlighter of a file, passing a project and file that may be null.
 */
package com.intellij.openapi.fileTypes

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

abstract class SyntaxHighlighterFactory {
    abstract fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter
}
