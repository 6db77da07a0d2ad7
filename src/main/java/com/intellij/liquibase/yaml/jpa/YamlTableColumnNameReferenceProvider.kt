/*
 * Decides which YAML scalars count as column names and hands each one to the column-name reference
 * provider.
 */
package com.intellij.liquibase.yaml.jpa

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.yaml.reference.descriptor.YamlLiquibaseReferenceProvider
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiReferenceProvider
import org.jetbrains.yaml.psi.YAMLScalar

/*
create table employee_department2 (
  column
  - name: employee_id
    type: integer
  - name: department_id
    type: integer
  - constraints:
*/
class YamlTableColumnNameReferenceProvider : YamlLiquibaseReferenceProvider {
    /**
     * A scalar matches if it is the value of any column attribute name in LiquibaseConstant, or
     * the name key under a column entry, as in the example above.
     */
    override fun getReferenceElementPattern(): ElementPattern<YAMLScalar> =
        StandardPatterns.or(
            attributeNamePattern(*LiquibaseConstant.ALL_COLUMN_ATTR_NAMES),
            tagWithAttributePattern("column", "name")
        )

    /**
     * That provider returns no reference when it cannot find a table for the column.
     */
    override fun createReferenceProvider(): PsiReferenceProvider =
        YamlDasTableColumnNameXmlReferenceProvider()
}
