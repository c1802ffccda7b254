/*
 * Stand-in for the IntelliJ Platform's Language, which Maven Central does not serve; the IDE supplies
 * the real class. A language is known by its id, which plugin.xml registrations name.
 */
package com.intellij.lang

abstract class Language protected constructor(val id: String)
