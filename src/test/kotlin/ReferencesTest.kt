/*
 * Checks which changelog values get which references and what those resolve to. The in-memory H2
 * database has schema app with table person, while table pet and sequence person_seq sit in the
 * default schema.
 */
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLScalar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReferencesTest {
    private val project = newProject().also {
        // H2 keeps unquoted names in upper case, so results read PERSON and ID while the lookups
        // ignore case.
        DbPsiFacade.getInstance(it).dataSources += DbDataSource("jdbc:h2:mem:;INIT=create schema app\\;" +
            "create table app.person(id int, name varchar(9))\\;create table pet(tag int)\\;create sequence person_seq")
    }

    // What the values' references of a kind resolve to, as the IDE gets them ("null": unresolved), then the first one's variants.
    private fun resolve(kind: String, changeLog: String): List<String> {
        val references = PsiTreeUtil.findChildrenOfType(project.file("c.yaml", changeLog), YAMLScalar::class.java)
            .flatMap { it.references.filter { reference -> reference.javaClass.simpleName == kind } }
        return references.map { "${it.resolve()?.let { target -> (target as? PsiNamedElement)?.name ?: target.text }}" } +
            references.take(1).map { it.getVariants().joinToString() }
    }

    @Test
    fun tableNames() {
        val changeLog = "databaseChangeLog:\n- dropTable: {tableName: Person}\n- dropTable: {tableName: nope}"
        // Person finds PERSON despite its case, and the variants list the tables of every schema.
        assertEquals(listOf("PERSON", "null", "PERSON, PET"), resolve("DasTableNameReference", changeLog))
        assertEquals(listOf("PERSON", "null", "PERSON, PET"), resolve("TableNameReference", changeLog))
    }

    @Test
    fun columnNamesOfTheTableThatTheChangeNames() {
        val changeLog = "databaseChangeLog:\n- addColumn:\n    columns:\n    - column: {name: NAME}\n    - column: {name: nope}\n    tableName: person\n" +
            "- addForeignKeyConstraint: {baseTableName: missing, baseColumnNames: id, referencedTableName: pet, referencedColumnNames: tag}"
        // NAME and nope are looked up in person; id belongs to baseTableName missing, so it stays
        // null, while tag resolves in pet.
        assertEquals(listOf("NAME", "null", "null", "TAG", "ID, NAME"), resolve("DasTableColumnNameReference", changeLog))
    }

    @Test
    fun schemaAndSequenceNames() {
        val changeLog = "databaseChangeLog:\n- dropSequence: {schemaName: app, sequenceName: Person_Seq}\n- dropSequence: {schemaName: no, sequenceName: no}"
        // The variants include H2's own PUBLIC schema.
        assertEquals(listOf("APP", "null", "APP, PUBLIC"), resolve("SchemaNameReference", changeLog))
        assertEquals(listOf("PERSON_SEQ", "null", "PERSON_SEQ"), resolve("LiquibaseSequenceNameReference", changeLog))
    }

    @Test
    fun columnTypesThatLiquibaseKnows() {
        val changeLog = "databaseChangeLog:\n- addNotNullConstraint: {columnDataType: int}\n- modifyDataType: {newDataType: nope}\n" +
            "- addColumn:\n    columns:\n    - column: {type: varchar(100)}"
        val resolved = resolve("YamlLiquibaseColumnTypeReference", changeLog)
        // int and varchar(100) resolve to themselves; the last entry holds every type name and is
        // checked only for varchar.
        assertEquals(listOf("int", "null", "varchar(100)"), resolved.dropLast(1))
        assertTrue("varchar" in resolved.last().split(", "))
    }

    @Test
    fun noReferencesOutsideAChangeLog() {
        // Without the databaseChangeLog key, the file counts as no changelog and gets no
        // references.
        assertEquals(listOf<String>(), resolve("TableNameReference", "changes:\n- dropTable: {tableName: person}"))
    }
}
