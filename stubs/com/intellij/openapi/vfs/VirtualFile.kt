/*
 * Stand-in for the IntelliJ Platform's VirtualFile, a type only here; the IDE supplies the real one.
 */
package com.intellij.openapi.vfs

abstract class VirtualFile
