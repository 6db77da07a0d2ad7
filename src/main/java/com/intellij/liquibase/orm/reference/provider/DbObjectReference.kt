package com.intellij.liquibase.orm.reference.provider

import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

/** Names an object of a kind in the project's data sources, in the given table when there is one; names compare ignoring case. */
open class DbObjectReference(element: PsiElement, private val name: String, private val kind: String, private val table: String? = null) :
    PsiReferenceBase<PsiElement>(element) {

    /**
     * Elements of the kind across all data sources; given a table, only that table's children,
     * compared ignoring case.
     */
    private fun candidates() = DbPsiFacade.getInstance(element.project).dataSources.flatMap { it.elements }
        .filter { it.kind == kind && (table == null || (it.parent as DbElement).name.equals(table, true)) }

    /**
     * The first match wins, so a name found in two schemas or sources resolves to the earlier one.
     */
    override fun resolve() = candidates().firstOrNull { it.name.equals(name, true) }

    /**
     * Names repeat across schemas, hence distinct.
     */
    override fun getVariants() = candidates().map { it.name }.distinct().toTypedArray<Any>()
}

class TableNameReference(name: String, element: PsiElement) : DbObjectReference(element, name, "table")

class SchemaNameReference(name: String, element: PsiElement) : DbObjectReference(element, name, "schema")

class LiquibaseSequenceNameReference(name: String, element: PsiElement) : DbObjectReference(element, name, "sequence")
