// Stand-in for the IDE: a language of files.
package com.intellij.lang

abstract class Language
