package com.intellij.liquibase.yaml.reference

import com.intellij.psi.PsiElement
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLScalar

object YamlLiquibaseReferenceManager {
    /** The table whose column the attribute names, looked up in the mapping, then in those above it. */
    fun findTableNameRelevanceColumnTag(mapping: YAMLMapping, attributeName: String): String? {
        // Example: baseColumnNames pairs with baseTableName; any other attribute, as name under
        // column, pairs with tableName.
        val tableAttributeName = when (attributeName) {
            "baseColumnNames" -> "baseTableName"
            "referencedColumnNames" -> "referencedTableName"
            else -> "tableName"
        }
        // The walk goes from the mapping up through every enclosing mapping. The nearest one
        // holding the key as a scalar wins.
        return generateSequence<PsiElement>(mapping) { it.parent }.filterIsInstance<YAMLMapping>()
            .firstNotNullOfOrNull { it.getKeyValueByKey(tableAttributeName)?.value as? YAMLScalar }?.textValue
    }
}
