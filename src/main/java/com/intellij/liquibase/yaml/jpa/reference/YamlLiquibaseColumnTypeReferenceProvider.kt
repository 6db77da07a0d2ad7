/*
 * Produces one column-type reference for each YAML scalar it receives, and none for any other
 * element.
 */
package com.intellij.liquibase.yaml.jpa.reference

import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLScalar

class YamlLiquibaseColumnTypeReferenceProvider : LiquibasePsiReferenceProvider() {
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // The as? cast lets a non-scalar element return an empty array instead of throwing.
        val attributeValue = element as? YAMLScalar ?: return PsiReference.EMPTY_ARRAY
        return arrayOf(YamlLiquibaseColumnTypeReference(attributeValue))
    }
}
