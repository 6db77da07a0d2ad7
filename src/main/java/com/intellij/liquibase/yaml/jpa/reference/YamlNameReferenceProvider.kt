/*
 * Wraps a YAML scalar's text in a table-name reference tied to that scalar.
 */
package com.intellij.liquibase.yaml.jpa.reference

import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.liquibase.orm.reference.provider.TableNameReference
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLScalar

class YamlNameReferenceProvider : LiquibasePsiReferenceProvider() {
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Hard cast: the element must be a YAMLScalar, which the paired pattern in
        // YamlTableNameDescriptor supplies; any other element throws ClassCastException.
        val attributeValue = element as YAMLScalar
        return arrayOf(TableNameReference(attributeValue.textValue, attributeValue))
    }
}
