/*
 * Turns a YAML scalar into a schema-name reference built from its text and the scalar.
 */
package com.intellij.liquibase.yaml.jpa.reference

import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.liquibase.orm.reference.provider.SchemaNameReference
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLScalar

class YamlSchemaNameReferenceProvider : LiquibasePsiReferenceProvider() {
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Hard cast: the element must be a YAMLScalar, as the schemaName pattern in
        // YamlSchemaNameDescriptor provides; any other element throws ClassCastException.
        val attributeValue = element as YAMLScalar

        return arrayOf(SchemaNameReference(attributeValue.textValue, attributeValue))
    }
}
