// Stand-in for the IDE's database tools: the data sources the user set up, each read over JDBC once.
package com.intellij.database.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import java.sql.DriverManager
import java.sql.ResultSet

class DbPsiFacade {
    /**
     * Starts empty, unlike the IDE, where the list holds the user's configured data sources;
     * callers here add to it.
     */
    val dataSources = mutableListOf<DbDataSource>()

    companion object {
        fun getInstance(project: Project) = project.service { DbPsiFacade() }
    }
}

class DbElement(override val name: String, val kind: String, parent: DbElement?) : PsiElement(), PsiNamedElement {
    init {
        this.parent = parent
    }
}

// Schemas, tables with their columns, and sequences; the INFORMATION_SCHEMA schema is left out.
class DbDataSource(url: String) {
    val elements: Collection<DbElement> by lazy {
        DriverManager.getConnection(url).use { connection ->
            val all = LinkedHashMap<List<Any?>, DbElement>()
            fun element(name: String, kind: String, parent: DbElement?) = all.getOrPut(listOf(name, kind, parent)) { DbElement(name, kind, parent) }
            fun rows(sql: String, read: (ResultSet) -> Unit) = connection.createStatement().use { statement ->
                statement.executeQuery(sql).use { while (it.next()) if (!it.getString(1).equals("INFORMATION_SCHEMA", true)) read(it) }
            }
            rows("select schema_name from information_schema.schemata") { element(it.getString(1), "schema", null) }
            rows("select table_schema, table_name, column_name from information_schema.columns order by ordinal_position") {
                element(it.getString(3), "column", element(it.getString(2), "table", element(it.getString(1), "schema", null)))
            }
            rows("select sequence_schema, sequence_name from information_schema.sequences") {
                element(it.getString(2), "sequence", element(it.getString(1), "schema", null))
            }
            all.values
        }
    }
}
