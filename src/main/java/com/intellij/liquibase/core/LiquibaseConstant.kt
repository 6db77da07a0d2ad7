/*
 * Lists the changelog attribute names whose values name a table, a column or a sequence.
 */
package com.intellij.liquibase.core

object LiquibaseConstant {
    val ALL_TABLE_ATTR_NAMES = arrayOf("tableName", "oldTableName", "baseTableName", "referencedTableName")
    val ALL_COLUMN_ATTR_NAMES = arrayOf("columnName", "oldColumnName", "baseColumnNames", "referencedColumnNames")
    val ALL_SEQUENCE_ATTR_NAMES = arrayOf("sequenceName")
}
