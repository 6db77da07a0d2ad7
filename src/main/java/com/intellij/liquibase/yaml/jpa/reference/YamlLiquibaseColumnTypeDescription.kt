/*
 * Picks out YAML scalars that hold column data types and routes them to the column-type reference
 * provider.
 */
package com.intellij.liquibase.yaml.jpa.reference

import com.intellij.liquibase.yaml.reference.descriptor.YamlLiquibaseReferenceProvider
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import org.jetbrains.yaml.psi.YAMLScalar

class YamlLiquibaseColumnTypeDescription : YamlLiquibaseReferenceProvider {
    /**
     * Four key pairs are matched; the inline comments show the XML form of each, and
     * addNotNullConstraint matches its columnDataType value.
     */
    override fun getReferenceElementPattern(): ElementPattern<YAMLScalar> = StandardPatterns.or(
        tagWithAttributePattern("columns", "type"),  // <columns type="text">
        tagWithAttributePattern("column", "type"),  // <column type="text">
        tagWithAttributePattern("modifyDataType", "newDataType"),  // <modifyDataType newDataType="int">
        tagWithAttributePattern("addNotNullConstraint", "columnDataType")
    )

    /**
     * The return type is narrowed to the concrete provider, so callers get it without a cast.
     */
    override fun createReferenceProvider(): YamlLiquibaseColumnTypeReferenceProvider {
        return YamlLiquibaseColumnTypeReferenceProvider()
    }
}
