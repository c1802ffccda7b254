/*
 * Stand-in for the IDE's part, run as the start: reads META-INF/plugin.xml from the classpath, takes
 * the fileType registered for the given file's extension and the syntax-highlighter factory
 * registered for that file type's language, creates the factory by its class name, lexes the file
 * from offset 0 in state 0 and prints one line per non-whitespace token: its offsets, its token type,
 * its key names with their fallbacks, and its text.
 */
package com.welrovik.rider.example

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import java.io.File
import java.io.IOException
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import kotlin.system.exitProcess

/**
 * META-INF/plugin.xml from the classpath, parsed once; null when the classpath holds none.
 */
private val pluginXml: Document? by lazy {
    Thread.currentThread().contextClassLoader.getResourceAsStream("META-INF/plugin.xml")
        ?.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
}

/**
 * The elements plugin.xml registers under the given extension point name, such as fileType.
 */
private fun registrations(extensionPoint: String): List<Element> {
    val nodes = pluginXml?.getElementsByTagName(extensionPoint) ?: return emptyList()
    return (0 until nodes.length).map { nodes.item(it) as Element }
}

/**
 * The file type whose extensions hold extension, read from the field plugin.xml names, or null when
 * none is registered for it.
 */
fun fileTypeFor(extension: String): LanguageFileType? {
    val registration = registrations("fileType")
        .firstOrNull { extension in it.getAttribute("extensions").split(';') } ?: return null
    return Class.forName(registration.getAttribute("implementationClass"))
        .getField(registration.getAttribute("fieldName")).get(null) as LanguageFileType
}

/**
 * A new instance of the syntax-highlighter factory registered for language, or null when none is.
 */
fun highlighterFactoryFor(language: Language): SyntaxHighlighterFactory? {
    val registration = registrations("lang.syntaxHighlighterFactory")
        .firstOrNull { it.getAttribute("language") == language.id } ?: return null
    return Class.forName(registration.getAttribute("implementationClass"))
        .getDeclaredConstructor().newInstance() as SyntaxHighlighterFactory
}

private fun fail(message: String): Nothing {
    System.err.println(message)
    exitProcess(1)
}

fun main(args: Array<String>) {
    val file = File(args.firstOrNull() ?: fail("usage: Example <file>"))
    val text = try {
        file.readText()
    } catch (e: IOException) {
        fail("cannot read ${file.path}: ${e.message}")
    }
    val fileType = fileTypeFor(file.extension) ?: fail("no file type is registered for ${file.name}")
    val factory = highlighterFactoryFor(fileType.language)
        ?: fail("no syntax highlighter is registered for ${fileType.language.id}")
    val highlighter = factory.getSyntaxHighlighter(null, null)
    val lexer = highlighter.getHighlightingLexer()
    lexer.start(text, 0, text.length, 0)
    while (true) {
        val type = lexer.getTokenType() ?: break
        val tokenText = text.substring(lexer.getTokenStart(), lexer.getTokenEnd())
        if (tokenText.isNotBlank()) {
            val keys = highlighter.getTokenHighlights(type).joinToString(", ") { key ->
                generateSequence(key) { it.fallbackAttributeKey }.joinToString(" -> ") { it.externalName }
            }
            println("${lexer.getTokenStart()}-${lexer.getTokenEnd()} $type [$keys] ${tokenText.replace("\n", "\\n")}")
        }
        lexer.advance()
    }
}
