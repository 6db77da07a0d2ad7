/*
 * A changelog to include in a main one, as a file or its folder, with an optional context.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.psi.PsiFile

class IncludeInfo(val mainChangeLog: PsiFile, val toIncludeChangeLog: PsiFile, val includeAsFolder: Boolean, val context: String?)
