/*
 * Matches scalars under the schemaName key and resolves them through the schema-name provider.
 */
package com.intellij.liquibase.yaml.jpa.reference

import com.intellij.liquibase.yaml.reference.descriptor.YamlLiquibaseReferenceProvider
import com.intellij.patterns.PsiElementPattern
import org.jetbrains.yaml.psi.YAMLScalar

class YamlSchemaNameDescriptor : YamlLiquibaseReferenceProvider {
    /**
     * Only the literal key schemaName is matched, unlike the table and column descriptors, which
     * take lists from LiquibaseConstant.
     */
    override fun getReferenceElementPattern(): PsiElementPattern.Capture<YAMLScalar> {
        return attributeNamePattern("schemaName")
    }
    
    override fun createReferenceProvider(): YamlSchemaNameReferenceProvider {
        return YamlSchemaNameReferenceProvider()
    }
}
