/*
 * Stand-in for the IntelliJ Platform's Project, a type only here; the IDE supplies the real one.
 */
package com.intellij.openapi.project

interface Project
