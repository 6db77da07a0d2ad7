// Stand-in for the IDE's utilities.
package com.intellij.util

class ProcessingContext

class IncorrectOperationException(message: String) : RuntimeException(message)
