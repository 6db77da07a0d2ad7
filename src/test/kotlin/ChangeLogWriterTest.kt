/*
 * Checks YamlChangeLogWriter output against exact YAML: one changeset creates table person with an
 * id column typed ${id_type}, written with two property tags of which only id_type is used. The
 * expected texts are built from property, change and changeSet, so each test states where
 * properties, existing entries and changesets land.
 */
import com.intellij.liquibase.orm.ErrorChangeLogCreationResult
import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.yaml.jpa.YamlChangeLogWriter
import com.intellij.psi.XmlElementFactory
import liquibase.change.ColumnConfig
import liquibase.change.core.CreateTableChange
import liquibase.changelog.ChangeSet
import org.junit.Assert.assertEquals
import org.junit.Test

class ChangeLogWriterTest {
    private val project = newProject()
    private val writer = YamlChangeLogWriter(project)
    private val model = ChangeLogModel("${project.basePath}/db", "main")
    /**
     * Escaped, so the column type is the literal ${id_type}, the use that keeps the id_type
     * property.
     */
    private val idType = "\${id_type}"
    private val changeSets = listOf(ChangeSet("1", "me", false, false, null, null, null, null).apply {
        addChange(CreateTableChange().apply { tableName = "person"; addColumn(ColumnConfig().setName("id").setType(idType)) })
    })
    /**
     * unused never appears in the changes, so it must show up in no output.
     */
    private val tags = listOf("id_type", "unused")
        .map { XmlElementFactory.getInstance(project).createTagFromText("<property name=\"$it\" value=\"bigint\" dbms=\"h2\"/>") }
    private val property = "- property:\n    name: id_type\n    value: bigint\n    dbms: h2\n"
    private val change = "- createTable:\n    columns:\n    - column:\n        name: id\n        type: $idType\n    tableName: person"
    /**
     * The change text sits in the changeSet's changes list, indented four spaces deeper.
     */
    private val changeSet = "- changeSet:\n    id: '1'\n    author: me\n    objectQuotingStrategy: LEGACY\n    changes:\n" +
        change.prependIndent("    ") + "\n"

    @Test
    fun newFileHoldsTheUsedPropertiesThenTheChangeSets() {
        val result = writer.writeChangeSets(null, model, changeSets, tags)
        assertEquals("databaseChangeLog:\n$property$changeSet", project.read("db/main.yaml"))
        assertEquals(project.read("db/main.yaml"), result.file!!.text)
    }

    @Test
    fun takenNameGivesAnErrorAndOverwritesNothing() {
        project.file("db/main.yaml", "a: 1\n")
        val result = writer.writeChangeSets(null, model, changeSets, tags) as ErrorChangeLogCreationResult
        // The name main.yaml is taken, so storing fails and the message names the folder.
        assertEquals("Could not find or create changelog file: ${project.basePath}/db", result.error.message)
        assertEquals("a: 1\n", project.read("db/main.yaml"))
    }

    @Test
    fun appendPutsThePropertiesFirstAndTheChangeSetsLast() {
        val existing = project.file("db/main.yaml", "databaseChangeLog:\n  - include:\n      file: a.yaml\n")
        writer.writeChangeSets(existing, model, changeSets, tags)
        // The existing include keeps its place between the new properties and the changeset,
        // re-indented from two spaces to none.
        assertEquals("databaseChangeLog:\n$property- include:\n    file: a.yaml\n$changeSet", project.read("db/main.yaml"))
    }

    @Test
    fun appendAddsTheKeyToYamlWithoutIt() {
        writer.writeChangeSets(project.file("db/main.yaml", "other: 1\n"), model, changeSets, tags)
        // A YAML file without databaseChangeLog keeps its content and gets the key appended after
        // it.
        assertEquals("other: 1\ndatabaseChangeLog:\n$property$changeSet", project.read("db/main.yaml"))
    }

    @Test
    fun unwrapsTheChangeSetAndItsChanges() {
        val text = writer.serialize(changeSets)
        assertEquals(changeSet.trim(), writer.unwrapChangesetFromChangelog(text))
        assertEquals(change, writer.unwrapChangeFromChangelog(text))
    }
}
