/*
 * Turns a YAML scalar value into a reference to a database column. It walks up from the scalar to
 * its key-value pair and the enclosing mapping, then looks up which table the column belongs to.
 */
package com.intellij.liquibase.yaml.jpa

import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.liquibase.jpa.reference.descriptor.DasTableColumnNameReference
import com.intellij.liquibase.yaml.reference.YamlLiquibaseReferenceManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

internal class YamlDasTableColumnNameXmlReferenceProvider : LiquibasePsiReferenceProvider() {
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Each of these three steps can fail on an unexpected tree shape, such as a scalar not
        // sitting directly under a key; any failure yields no references rather than an error.
        val attributeValue = element as? YAMLScalar ?: return PsiReference.EMPTY_ARRAY
        val yamlKeyValueAttribute = element.parent as? YAMLKeyValue ?: return PsiReference.EMPTY_ARRAY
        val parentMapping: YAMLMapping = yamlKeyValueAttribute.parentMapping ?: return PsiReference.EMPTY_ARRAY

        // YamlLiquibaseReferenceManager gets the mapping and this key's text; when it finds no
        // table, no column reference is made.
        val tableName = YamlLiquibaseReferenceManager.findTableNameRelevanceColumnTag(parentMapping, yamlKeyValueAttribute.keyText) ?: return PsiReference.EMPTY_ARRAY
        val columnName = attributeValue.textValue

        return arrayOf(DasTableColumnNameReference(tableName, columnName, element))
    }
}
