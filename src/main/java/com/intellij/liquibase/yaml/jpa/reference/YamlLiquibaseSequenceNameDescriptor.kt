/*
 * Registers YAML scalars under any sequence attribute name from LiquibaseConstant as sequence
 * names, which the sequence-name provider then resolves.
 */
package com.intellij.liquibase.yaml.jpa.reference

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.yaml.reference.descriptor.YamlLiquibaseReferenceProvider
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceProvider

class YamlLiquibaseSequenceNameDescriptor : YamlLiquibaseReferenceProvider {
    /**
     * The pattern type is left wide as an ElementPattern of any PsiElement; the provider checks
     * for a scalar itself.
     */
    override fun getReferenceElementPattern(): ElementPattern<out PsiElement> {
        return attributeNamePattern(*LiquibaseConstant.ALL_SEQUENCE_ATTR_NAMES)
    }

    override fun createReferenceProvider(): PsiReferenceProvider {
        return YamlLiquibaseSequenceNameReferenceProvider()
    }
}
