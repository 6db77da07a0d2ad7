/*
 * Marks YAML scalars under any table attribute name as table names and pairs them with the
 * table-name provider.
 */
package com.intellij.liquibase.yaml.jpa

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.yaml.reference.descriptor.YamlLiquibaseReferenceProvider
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiReferenceProvider
import org.jetbrains.yaml.psi.YAMLScalar

class YamlTableNameReferenceProvider : YamlLiquibaseReferenceProvider {
    
    override fun getReferenceElementPattern(): PsiElementPattern.Capture<YAMLScalar> =
        attributeNamePattern(*LiquibaseConstant.ALL_TABLE_ATTR_NAMES)
        
    /**
     * A fresh provider object is returned on every call.
     */
    override fun createReferenceProvider(): PsiReferenceProvider =
        YamlDasTableNameReferenceProvider()
}
