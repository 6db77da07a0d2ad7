/*
 * Pairs the table-attribute scalar pattern with YamlNameReferenceProvider, which gives table names
 * a TableNameReference.
 */
package com.intellij.liquibase.yaml.jpa.reference

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.yaml.reference.descriptor.YamlLiquibaseReferenceProvider
import com.intellij.patterns.PsiElementPattern
import org.jetbrains.yaml.psi.YAMLScalar

class YamlTableNameDescriptor : YamlLiquibaseReferenceProvider {
    /**
     * This is the same table attribute list that YamlTableNameReferenceProvider uses, but there
     * matching scalars go to a different reference provider.
     */
    override fun getReferenceElementPattern(): PsiElementPattern.Capture<YAMLScalar> =
        attributeNamePattern(*LiquibaseConstant.ALL_TABLE_ATTR_NAMES)

    override fun createReferenceProvider(): YamlNameReferenceProvider =
        YamlNameReferenceProvider()

}
