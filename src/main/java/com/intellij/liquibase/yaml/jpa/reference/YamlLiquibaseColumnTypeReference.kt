/*
 * Adapts the shared column-type reference to YAML by reading the type name from a scalar.
 */
package com.intellij.liquibase.yaml.jpa.reference

import com.intellij.liquibase.orm.reference.provider.LiquibaseColumnTypeReference
import org.jetbrains.yaml.psi.YAMLScalar

class YamlLiquibaseColumnTypeReference(attributeValue: YAMLScalar) :
    LiquibaseColumnTypeReference<YAMLScalar>(attributeValue) {

    /**
     * Read once at construction, so later edits to the scalar do not change this value.
     */
    override val typeName: String = attributeValue.textValue
}
