/*
 * Pairs each of seven descriptors' element pattern with a new provider from the same descriptor
 * and hands every pair to the registrar, which the IDE consults when it asks a YAML value for its
 * references.
 */
package com.intellij.liquibase.yaml.reference

import com.intellij.liquibase.yaml.jpa.YamlTableColumnNameReferenceProvider
import com.intellij.liquibase.yaml.jpa.YamlTableNameReferenceProvider
import com.intellij.liquibase.yaml.jpa.reference.YamlLiquibaseColumnTypeDescription
import com.intellij.liquibase.yaml.jpa.reference.YamlLiquibaseSequenceNameDescriptor
import com.intellij.liquibase.yaml.jpa.reference.YamlSchemaNameDescriptor
import com.intellij.liquibase.yaml.jpa.reference.YamlTableNameDescriptor
import com.intellij.liquibase.yaml.reference.descriptor.YamlIncludeAllPathDescriptor
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

/** Registers each kind of reference in YAML changelogs; plugin.xml names it. */
class YamlLiquibaseReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // A value that several patterns match gets references from each matching provider, as
        // ReferencesTest sees with both table reference kinds on one tableName.
        listOf(
            YamlTableNameReferenceProvider(),
            YamlTableNameDescriptor(),
            YamlTableColumnNameReferenceProvider(),
            YamlLiquibaseColumnTypeDescription(),
            YamlLiquibaseSequenceNameDescriptor(),
            YamlSchemaNameDescriptor(),
            YamlIncludeAllPathDescriptor()
        ).forEach { registrar.registerReferenceProvider(it.getReferenceElementPattern(), it.createReferenceProvider()) }
    }
}
