/*
 * Turns Liquibase changesets into a changelog file, with subclasses supplying the format's
 * serializer, file building and writing. writeChangeSets serializes the changesets, builds a file
 * from that text and hands both to writeToFile with the existing file and the property tags. The
 * helpers let a subclass keep only the properties the text uses, place a new file in the model's
 * folder and reformat elements.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.orm.extension.PropertyModel
import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.xml.XmlTag
import com.intellij.util.IncorrectOperationException
import liquibase.changelog.ChangeSet
import liquibase.serializer.ChangeLogSerializer
import java.io.ByteArrayOutputStream

abstract class ChangeLogDeserializerWriter(val project: Project) {
    abstract fun addIncludeChangeLog(includeInfo: IncludeInfo, mainChangeLogToDirMap: MutableMap<String, MutableSet<PsiDirectory>>)
    abstract fun supportedFileType(): LiquibaseFileType
    /**
     * Receives the file built from the serialized text, that same text as changeSource, and the
     * file to add to when there is one.
     */
    abstract fun writeToFile(
        existingFile: PsiFile?, changeLogModel: ChangeLogModel, newFile: PsiFile, propertyTags: List<XmlTag>, changeSource: String
    ): ChangeLogCreationResult<*>
    abstract fun createFileFromContent(changeLogModel: ChangeLogModel, content: String): PsiFile
    abstract fun getChangeLogSerializer(): ChangeLogSerializer
    /**
     * Both unwrap methods take serialize's output; this one gives the changeSet entries, the next
     * one only their changes.
     */
    abstract fun unwrapChangesetFromChangelog(changelogText: String): String
    abstract fun unwrapChangeFromChangelog(changelogText: String): String

    /**
     * Returns the element the code style manager gives back, which may not be the one passed in.
     */
    fun reformat(element: PsiElement): PsiElement = CodeStyleManager.getInstance(project).reformat(element)

    /** The properties whose ${name} the changes use, grouped by name; the others are not written. */
    fun getExistingPropertyTags(propertyTags: List<XmlTag>, changeSource: String): Map<String, List<PropertyModel>> =
        propertyTags.map { PropertyModel(it.getAttributeValue("name"), it.getAttributeValue("value"), it.getAttributeValue("dbms")) }
            .filter { "\${${it.name}}" in changeSource }
            .groupBy { it.name.toString() }

    /** Adds the file to the model's folder, made when missing; null when that can't be done. */
    fun storeFile(changeLogModel: ChangeLogModel, file: PsiFile): PsiFile? = try {
        // Any null step, such as a folder that can't be made, gives null, and so does a taken file
        // name, for which add throws IncorrectOperationException.
        VfsUtil.createDirectoryIfMissing(changeLogModel.directory)
            ?.let { PsiManager.getInstance(project).findDirectory(it) }
            ?.add(file) as? PsiFile
    } catch (e: IncorrectOperationException) {
        null
    }

    /**
     * The serializer writes into memory and the bytes are decoded as UTF-8.
     */
    fun serialize(changeSets: List<ChangeSet>): String =
        ByteArrayOutputStream().also { getChangeLogSerializer().write(changeSets, it) }.toString(Charsets.UTF_8)

    fun writeChangeSets(existingFile: PsiFile?, changeLogModel: ChangeLogModel, changeSets: List<ChangeSet>, propertyTags: List<XmlTag>): ChangeLogCreationResult<*> {
        val changeSource = serialize(changeSets)
        return writeToFile(existingFile, changeLogModel, createFileFromContent(changeLogModel, changeSource), propertyTags, changeSource)
    }
}
