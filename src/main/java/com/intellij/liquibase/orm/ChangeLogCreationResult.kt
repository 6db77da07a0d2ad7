/*
 * The outcome of writing a changelog: the written file, or for a failure the error and no file.
 */
package com.intellij.liquibase.orm

import com.intellij.psi.PsiFile

interface ChangeLogCreationResult<T : PsiFile> {
    val file: T?
}

class ErrorChangeLogCreationResult(val error: Throwable) : ChangeLogCreationResult<PsiFile> {
    override val file: PsiFile? = null
}
