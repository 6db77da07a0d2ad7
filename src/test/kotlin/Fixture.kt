import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import java.io.File
import java.nio.file.Files

// A project folder of its own, with the files that a test writes into it.
fun newProject() = Project(Files.createTempDirectory("project").toString())

/**
 * The file is written before the lookup, since its PSI is built from the text on disk.
 */
fun Project.file(path: String, text: String) = File(basePath, path).let {
    it.parentFile.mkdirs()
    it.writeText(text)
    PsiManager.getInstance(this).findFile(LocalFileSystem.findFileByPath(it.path)!!)!!
}

fun Project.read(path: String) = File(basePath, path).readText()
