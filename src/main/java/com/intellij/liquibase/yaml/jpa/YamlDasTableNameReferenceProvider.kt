/*
 * Wraps a YAML scalar's text as a table-name reference, with the scalar itself carried in the
 * element info.
 */
package com.intellij.liquibase.yaml.jpa

import com.intellij.jpa.ORMReferencesUtil
import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.liquibase.jpa.reference.descriptor.DasTableNameReference
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLScalar

internal class YamlDasTableNameReferenceProvider : LiquibasePsiReferenceProvider() {
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val attributeValue = element as? YAMLScalar ?: return PsiReference.EMPTY_ARRAY
        // The two zero arguments are passed as they stand; the name comes from textValue, so
        // quotes around the YAML value are not part of it.
        val valueElementInfo = ORMReferencesUtil.PsiElementInfo(attributeValue, 0, 0, attributeValue.textValue)
        return arrayOf(DasTableNameReference(valueElementInfo))
    }
}
