/*
 * Writes Liquibase changelogs as YAML by editing the PSI tree of YAML files, as the YAML variant
 * of ChangeLogDeserializerWriter. Everything centers on the databaseChangeLog key:
 * getChangeLogSequence reads its sequence value, and both addIncludeChangeLog and writeToFile grow
 * that sequence with items built by createProperty and createIncludeItem. Those builders parse a
 * placeholder mapping, add the real keys, then drop the placeholder. The caller-owned
 * mainChangeLogToDirMap records, per main changelog path, the directories already covered by
 * includeAll, so a folder already in that set is not added again.
 */
package com.intellij.liquibase.yaml.jpa

import com.intellij.jpa.jpb.model.util.getClassPathRelativePath
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.ChangeLogCreationResult
import com.intellij.liquibase.orm.ChangeLogDeserializerWriter
import com.intellij.liquibase.orm.ErrorChangeLogCreationResult
import com.intellij.liquibase.orm.extension.PropertyModel
import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlTag
import liquibase.serializer.ChangeLogSerializer
import liquibase.serializer.core.yaml.YamlChangeLogSerializer
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

internal class YamlChangeLogWriter(project: Project) : ChangeLogDeserializerWriter(project) {

    /**
     * Shared factory for every PSI node this writer creates, bound to the project passed in.
     */
    private val generator = YAMLElementGenerator.getInstance(project)

    override fun addIncludeChangeLog(
        includeInfo: IncludeInfo,
        mainChangeLogToDirMap: MutableMap<String, MutableSet<PsiDirectory>>
    ) {
        // A main changelog that is not YAML makes the call a silent no-op.
        val mainChangeLogFile = includeInfo.mainChangeLog as? YAMLFile ?: return
        // Pending editor changes are committed first so the PSI lookups below see the current text
        // rather than a stale tree.
        val manager = PsiDocumentManager.getInstance(project)
        manager.getCachedDocument(mainChangeLogFile)?.let {
            if (manager.isUncommited(it)) {
                manager.commitDocument(it)
            }
        }
        // If the file has no databaseChangeLog sequence, one is created, so every later step works
        // on a non-null sequence.
        val changeLogSequence = getChangeLogSequence(mainChangeLogFile)
            ?: createChangelogSequence(mainChangeLogFile)
        val mainChangelogPath = mainChangeLogFile.virtualFile.path
        val toIncludeChangeLogDir = includeInfo.toIncludeChangeLog.containingDirectory
        // The map is refreshed from includeAll entries already in the file before the duplicate
        // check, so folders included by hand are also recognized.
        fillIncludeAll(changeLogSequence, mainChangelogPath, mainChangeLogToDirMap)
        // The check uses the target's containing directory in both modes, so a file include is
        // skipped too when its directory is already recorded.
        if (mainChangeLogToDirMap[mainChangelogPath]?.contains(toIncludeChangeLogDir) == true) {
            return
        }
        // File mode uses the changelog's own classpath-relative path; folder mode records the
        // directory in the map first and then uses the directory's path.
        val includeFileText = if (!includeInfo.includeAsFolder) {
            getClassPathRelativePath(includeInfo.toIncludeChangeLog)
        } else {
            mainChangeLogToDirMap.getOrPut(mainChangelogPath) { linkedSetOf() }.add(toIncludeChangeLogDir!!)
            getClassPathRelativePath(toIncludeChangeLogDir)
        }
        // No item is written when no path could be produced; in folder mode the directory stays
        // recorded in the map regardless.
        if (includeFileText.isNullOrBlank()) {
            return
        }
        changeLogSequence.addItem(createIncludeItem(includeInfo, includeFileText))
    }

    override fun supportedFileType() = LiquibaseFileType.YAML

    override fun writeToFile(
        existingFile: PsiFile?,
        changeLogModel: ChangeLogModel,
        newFile: PsiFile,
        propertyTags: List<XmlTag>,
        changeSource: String
    ): ChangeLogCreationResult<*> {
        // Filled in inside the write command and returned unless storing the new file fails.
        val result = YamlChangeLogCreationResult()
        return WriteCommandAction.writeCommandAction(project)
            .withName(LiquibaseResourceBundle.message("command.name.writing.changelog.file"))
            .compute<ChangeLogCreationResult<*>, RuntimeException> {
                val reformattedFile = reformat(newFile) as YAMLFile
                // Property tags arrive grouped; all groups are flattened and each tag becomes one
                // property sequence item.
                val properties = getExistingPropertyTags(propertyTags, changeSource)
                    .values.flatten().map { createProperty(it) }
                val changeLogSequence = getChangeLogSequence(reformattedFile)
                // For a new file, properties are prepended to its own sequence and the space left
                // before the sequence is removed before storing.
                val finalFile = if (existingFile == null) {
                    properties.forEach {
                        changeLogSequence?.addItem(it, false)
                    }
                    if (properties.isNotEmpty()) {
                        deleteExtraSpace(changeLogSequence)
                    }
                    // If storeFile returns null, an error result is returned and the result object
                    // is discarded.
                    storeFile(changeLogModel, reformattedFile)
                        ?: return@compute ErrorChangeLogCreationResult(
                            IllegalStateException("Could not find or create changelog file: ${changeLogModel.directory}")
                        )
                } else {
                    val existingYamlFile = existingFile as YAMLFile
                    result.file = existingYamlFile
                    val oldChangeLogSequence = getChangeLogSequence(existingYamlFile)
                    val sequenceItems = changeLogSequence?.items ?: emptyList()
                    // An existing file without a sequence gets the key created with a placeholder
                    // value, which is then replaced by a sequence of the properties followed by
                    // the changesets.
                    val updatedSequence = if (oldChangeLogSequence == null) {
                        val rootSequence = createYamlSequence(properties + sequenceItems)
                        YAMLUtil.createI18nRecord(existingYamlFile, "databaseChangeLog", "dummy")
                        YAMLUtil.getQualifiedKeyInFile(existingYamlFile, "databaseChangeLog")
                            ?.apply { value = rootSequence }
                        rootSequence
                    } else {
                        // Properties go to the front of the existing sequence, new changesets to
                        // its end.
                        properties.forEach {
                            oldChangeLogSequence.addItem(it, false)
                        }
                        sequenceItems.forEach {
                            oldChangeLogSequence.addItem(it)
                        }
                        oldChangeLogSequence
                    }
                    deleteExtraSpace(updatedSequence)
                    reformat(existingYamlFile)
                }
                // Overwrites the value set above; a non-YAML final file leaves it null.
                result.file = finalFile as? YAMLFile
                result
            }
    }

    /**
     * The .yaml extension is appended to the model's file name to name the in-memory file.
     */
    override fun createFileFromContent(changeLogModel: ChangeLogModel, content: String): PsiFile {
        return PsiFileFactory.getInstance(project)
            .createFileFromText("${changeLogModel.fileName}.yaml", YAMLLanguage.INSTANCE, content)
    }

    override fun getChangeLogSerializer(): ChangeLogSerializer = YamlChangeLogSerializer()

    /**
     * For "databaseChangeLog:\n  - changeSet: x" this yields "- changeSet: x"; text without the
     * marker comes back whole, only trimmed.
     */
    override fun unwrapChangesetFromChangelog(changelogText: String): String {
        return changelogText.substringAfter("databaseChangeLog:").trimIndent().trim()
    }

    /**
     * Same unwrapping as above, keyed on the first "changes:" marker.
     */
    override fun unwrapChangeFromChangelog(changelogText: String): String {
        return changelogText.substringAfter("changes:").trimIndent().trim()
    }

    /**
     * An existing key is reused, otherwise a new key is appended to the first document; either way
     * its value becomes an empty sequence, which is why the final lookup can use !!.
     */
    private fun createChangelogSequence(mainChangeLogFile: YAMLFile): YAMLSequence {
        val changelog = YAMLUtil.getQualifiedKeyInFile(mainChangeLogFile, "databaseChangeLog")
            ?: generator.createYamlKeyValue("databaseChangeLog", "")
                .apply {
                    mainChangeLogFile.documents.first().add(this)
                }
        changelog.value = createYamlSequence(emptyList())
        return getChangeLogSequence(mainChangeLogFile)!!
    }

    // Either prepends the item (followed by a line break and indentation) or appends it on a new line.
    private fun YAMLSequence.addItem(item: YAMLSequenceItem, addToEnd: Boolean = true) {
        if (!addToEnd) {
            val first = firstChild
            val afterFirst = addAfter(generator.createEol(), addBefore(item, first))
            addAfter(generator.createSpace(), afterFirst)
        } else {
            // The line break goes first so the new item starts on its own line after the current
            // last item.
            add(generator.createEol())
            add(item)
        }
    }

    /**
     * Null is a no-op; at most one whitespace sibling directly before the sequence is removed.
     */
    private fun deleteExtraSpace(changeLogSequence: YAMLSequence?) {
        if (changeLogSequence != null &&
            PsiUtilCore.getElementType(changeLogSequence.prevSibling) in YAMLElementTypes.SPACE_ELEMENTS
        ) {
            changeLogSequence.prevSibling.delete()
        }
    }

    private fun createYamlSequence(items: List<YAMLSequenceItem>): YAMLSequence {
        val changeLogSequence = generator.createEmptySequence()
        // Line breaks go between consecutive items but not after the last: items a, b, c give a,
        // EOL, b, EOL, c.
        for ((index, item) in items.withIndex()) {
            changeLogSequence.add(item)
            if (index < items.lastIndex && !item.text.trim().endsWith("\n"))
                changeLogSequence.add(generator.createEol())
        }
        return changeLogSequence
    }

    private fun createProperty(propertyModel: PropertyModel): YAMLSequenceItem {
        // The placeholder key gives a mapping to insert into; it is deleted once the real keys are
        // added, so if name, value and dbms are all null the mapping ends empty.
        val propertyMap = createYamlMapping("dummy:")
        propertyModel.name?.let {
            propertyMap.putKeyValue(generator.createYamlKeyValue("name", it))
        }
        propertyModel.value?.let {
            propertyMap.putKeyValue(generator.createYamlKeyValue("value", it))
        }
        propertyModel.dbms?.let {
            propertyMap.putKeyValue(generator.createYamlKeyValue("dbms", it))
        }
        propertyMap.getKeyValueByKey("dummy")?.let {
            propertyMap.deleteKeyValue(it)
        }
        // The empty item's value is swapped for a property key whose placeholder value is
        // immediately replaced by the mapping; the reformat fixes indentation.
        val propertySequenceItem = generator.createEmptySequenceItem()
        propertySequenceItem.value?.replace(generator.createYamlKeyValue("property", "dummy")
            .also { it.value = propertyMap })
        return reformat(propertySequenceItem) as YAMLSequenceItem
    }

    private fun createIncludeItem(includeInfo: IncludeInfo, includeFileText: String): YAMLSequenceItem {
        val propertyMap = createYamlMapping("dummy:")
        // Folder includes are written with a path key, file includes with a file key; context is
        // added only when set.
        if (includeInfo.includeAsFolder) {
            propertyMap.putKeyValue(generator.createYamlKeyValue("path", includeFileText))
        } else {
            propertyMap.putKeyValue(generator.createYamlKeyValue("file", includeFileText))
        }
        includeInfo.context?.let {
            propertyMap.putKeyValue(generator.createYamlKeyValue("context", it))
        }
        propertyMap.getKeyValueByKey("dummy")?.let {
            propertyMap.deleteKeyValue(it)
        }
        val includeSequenceItem = generator.createEmptySequenceItem()
        // Unlike createProperty, the resulting item is returned without reformatting.
        val tagName = if (includeInfo.includeAsFolder) "includeAll" else "include"
        includeSequenceItem.value?.replace(generator.createYamlKeyValue(tagName, "dummy")
            .also {
                it.value = propertyMap
            })
        return includeSequenceItem
    }

    /**
     * Null when the key is missing or its value is not a sequence, such as a scalar or a mapping.
     */
    private fun getChangeLogSequence(existingFile: YAMLFile) =
        YAMLUtil.getQualifiedKeyInFile(existingFile, "databaseChangeLog")?.value as? YAMLSequence

    private fun fillIncludeAll(
        changeLogSequence: YAMLSequence,
        mainChangelogPath: String,
        mainChangeLogToDirMap: MutableMap<String, MutableSet<PsiDirectory>>
    ) {
        // Scans the top-level keys of every item for includeAll mappings, resolves each path
        // through its last file reference, and records the resolved directories; paths that do not
        // resolve to a directory are skipped.
        changeLogSequence.items
            .asSequence()
            .flatMap { it.keysValues.asSequence() }
            .filter { it.keyText == "includeAll" }
            .mapNotNull { it.value as? YAMLMapping }
            .mapNotNull { it.getKeyValueByKey("path")?.value }
            .mapNotNull { value ->
                value.references.filterIsInstance<FileReference>().lastOrNull()
            }
            .mapNotNull { it.resolve()?.virtualFile }
            .mapNotNull { PsiManager.getInstance(project).findDirectory(it) }
            .forEach {
                mainChangeLogToDirMap.getOrPut(mainChangelogPath) { linkedSetOf() }.add(it)
            }
    }

    // Builds a throwaway YAML document from the text and returns its first mapping.
    private fun createYamlMapping(text: String): YAMLMapping {
        return generator.createDummyYamlWithText(text)
            .documents.first()
            .childrenOfType<YAMLMapping>()
            .first()
    }

    /**
     * The reified type supplies the class token, and the search covers all descendants, not only
     * direct children.
     */
    inline fun <reified T : PsiElement> PsiElement.childrenOfType(): Collection<T> =
        PsiTreeUtil.findChildrenOfType(this, T::class.java)
}
