/*
 * Two database references: a table found by its name, and a column looked up only among the
 * columns of the given table.
 */
package com.intellij.liquibase.jpa.reference.descriptor

import com.intellij.jpa.ORMReferencesUtil
import com.intellij.liquibase.orm.reference.provider.DbObjectReference
import com.intellij.psi.PsiElement

class DasTableNameReference(info: ORMReferencesUtil.PsiElementInfo) : DbObjectReference(info.element, info.text, "table")

class DasTableColumnNameReference(tableName: String, columnName: String, element: PsiElement) :
    DbObjectReference(element, columnName, "column", tableName)
