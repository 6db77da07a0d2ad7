/*
 * Checks addIncludeChangeLog on a main changelog under src/main/resources/db whose one entry
 * includes all of db/old. Paths are written relative to a classpath root, and nothing is added for
 * a file in a folder already included or for a file outside the roots.
 */
import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.liquibase.yaml.jpa.YamlChangeLogWriter
import com.intellij.openapi.command.WriteCommandAction
import org.junit.Assert.assertEquals
import org.junit.Test

class IncludeTest {
    private val project = newProject()
    private val main = "src/main/resources/db/main.yaml"
    private val start = "databaseChangeLog:\n- includeAll:\n    path: db/old\n"

    /**
     * Writes the main changelog and an empty changelog at path, runs the include in a write action
     * and returns the main file's text.
     */
    private fun include(mainText: String, path: String, folder: Boolean, context: String? = null): String {
        val includeInfo = IncludeInfo(project.file(main, mainText), project.file(path, "databaseChangeLog: []\n"), folder, context)
        WriteCommandAction.runWriteCommandAction(project) { YamlChangeLogWriter(project).addIncludeChangeLog(includeInfo, mutableMapOf()) }
        return project.read(main)
    }

    @Test
    fun includesAFileWithItsContext() {
        val text = include(start, "src/main/resources/db/new/a.yaml", false, "dev")
        assertEquals("$start- include:\n    file: db/new/a.yaml\n    context: dev\n", text)
    }

    @Test
    fun includesAFolder() {
        assertEquals("$start- includeAll:\n    path: db/new\n", include(start, "src/main/resources/db/new/a.yaml", true))
    }

    @Test
    fun addsNothingForACoveredFolderOrOutsideTheClasspath() {
        assertEquals(start, include(start, "src/main/resources/db/old/a.yaml", false))
        assertEquals(start, include(start, "outside/a.yaml", false))
    }

    @Test
    fun createsTheChangeLogInAnEmptyMainChangeLog() {
        // An empty main file gets the databaseChangeLog key; src/main/java is a root too, so the
        // path is db/a.yaml.
        assertEquals("databaseChangeLog:\n- include:\n    file: db/a.yaml\n", include("", "src/main/java/db/a.yaml", false))
    }
}
