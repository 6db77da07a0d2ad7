package com.intellij.liquibase.core.reference.provider

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

/** Gives references only inside a changelog: a file whose text has the databaseChangeLog key. */
abstract class LiquibasePsiReferenceProvider : PsiReferenceProvider() {
    /**
     * A plain text search: the word anywhere, even inside a value, counts. A file with no text or
     * no containing file gives nothing.
     */
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
        if (element.containingFile?.text?.contains("databaseChangeLog") == true) doGetReferencesByElement(element, context)
        else PsiReference.EMPTY_ARRAY

    abstract fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference>
}
