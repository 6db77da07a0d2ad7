/*
 * Turns a YAML scalar into a sequence-name reference built from its text and the scalar itself.
 */
package com.intellij.liquibase.yaml.jpa.reference

import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.liquibase.orm.reference.provider.LiquibaseSequenceNameReference
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLScalar

class YamlLiquibaseSequenceNameReferenceProvider : LiquibasePsiReferenceProvider() {

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // The is check filters out non-scalars, so Kotlin smart-casts element to YAMLScalar on the
        // next line.
        if (element !is YAMLScalar) return PsiReference.EMPTY_ARRAY
        return arrayOf(LiquibaseSequenceNameReference(element.textValue, element))
    }
}
