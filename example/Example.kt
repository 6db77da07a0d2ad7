// The start: plays the IDE and the user on a project folder (args[0]); other paths are relative to it.
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.liquibase.orm.ChangeLogCreationResult
import com.intellij.liquibase.orm.ErrorChangeLogCreationResult
import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.liquibase.yaml.jpa.YamlChangeLogWriter
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.util.PsiTreeUtil
import liquibase.changelog.ChangeLogParameters
import liquibase.parser.ChangeLogParserFactory
import liquibase.resource.DirectoryResourceAccessor
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar
import java.io.File

/**
 * Runs the command named by args[1] on the project folder args[0] and prints its outcome.
 */
fun main(args: Array<String>) {
    val base = File(args[0]).absoluteFile
    val project = Project(base.path)
    val writer = YamlChangeLogWriter(project)
    // Relative paths are taken from the project folder; absolute ones stay as given.
    fun file(path: String) = File(path).let { if (it.isAbsolute) it else File(base, path) }
    fun psiFile(path: String) =
        PsiManager.getInstance(project).findFile(LocalFileSystem.findFileByPath(file(path).path)!!)!!
    // Each argument from index from on is the XML text of one property tag.
    fun propertyTags(from: Int) = args.drop(from).map { XmlElementFactory.getInstance(project).createTagFromText(it) }
    // Any changelog that Liquibase parses stands for the generated changesets.
    fun changeSets(path: String) = file(path).let {
        // Rooting the accessor at the file's folder lets the parser find the file by its bare
        // name.
        val accessor = DirectoryResourceAccessor(it.parentFile)
        ChangeLogParserFactory.getInstance().getParser(it.name, accessor).parse(it.name, ChangeLogParameters(), accessor).changeSets
    }
    // Prints the error message for a failed result, else the new file's text.
    fun print(result: ChangeLogCreationResult<*>) =
        println((result as? ErrorChangeLogCreationResult)?.error?.message ?: result.file?.text)

    // generate reads changesets from args[2] and writes a file named args[4] in folder args[3],
    // with property tags from args[5] on.
    when (args[1]) {
        "generate" -> print(writer.writeChangeSets(null, ChangeLogModel(file(args[3]).path, args[4]), changeSets(args[2]), propertyTags(5)))
        "append" -> {
            val existing = psiFile(args[3])
            // The changesets go to the existing file's own folder and name: db/main.yaml gives its
            // db folder and the name main.
            val model = ChangeLogModel(existing.virtualFile.parent!!.path, existing.name.substringBeforeLast('.'))
            print(writer.writeChangeSets(existing, model, changeSets(args[2]), propertyTags(4)))
        }
        "include" -> {
            val mainChangeLog = psiFile(args[2])
            // With folder in args[4], the included file's folder is added and the context comes
            // from args[5]; otherwise args[4] is the context.
            val folder = args.getOrNull(4) == "folder"
            val includeInfo = IncludeInfo(mainChangeLog, psiFile(args[3]), folder, args.getOrNull(if (folder) 5 else 4))
            // PSI changes need a write action, so the include runs inside one.
            WriteCommandAction.runWriteCommandAction(project) { writer.addIncludeChangeLog(includeInfo, mutableMapOf()) }
            println(mainChangeLog.virtualFile.file.readText())
        }
        "preview" -> changeSets(args[2]).forEach {
            // Each changeset is serialized alone, then printed as its changeSet entry and as its
            // changes, split by a -- line.
            val text = writer.serialize(listOf(it))
            println(writer.unwrapChangesetFromChangelog(text) + "\n--\n" + writer.unwrapChangeFromChangelog(text))
        }
        "refs" -> {
            DbPsiFacade.getInstance(project).dataSources += DbDataSource(args[2])
            for (scalar in PsiTreeUtil.findChildrenOfType(psiFile(args[3]), YAMLScalar::class.java)) {
                // Scalars without references are skipped.
                val references = scalar.references.ifEmpty { continue }
                println("${(scalar.parent as? YAMLKeyValue)?.keyText}: ${scalar.text}")
                for (reference in references) {
                    // Named targets print by name, others by their text.
                    val target = reference.resolve()?.let { (it as? PsiNamedElement)?.name ?: it.text } ?: "unresolved"
                    println("  ${reference.javaClass.simpleName} -> $target; variants: ${reference.getVariants().joinToString()}")
                }
            }
        }
        else -> error("Unknown command ${args[1]}")
    }
}
