// Stand-in for the IDE's YAML support: the language, its space leaves, its element factory and its helpers.
package org.jetbrains.yaml

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.LeafPsiElement
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem

class YAMLLanguage private constructor() : Language() {
    companion object {
        val INSTANCE = YAMLLanguage()
    }
}

object YAMLElementTypes {
    val EOL = IElementType()
    val WHITESPACE = IElementType()
    val SPACE_ELEMENTS = TokenSet(EOL, WHITESPACE)
}

class YAMLElementGenerator(private val project: Project) {
    fun createDummyYamlWithText(text: String) =
        PsiFileFactory.getInstance(project).createFileFromText("dummy.yaml", YAMLLanguage.INSTANCE, text) as YAMLFile

    private fun parseFirst(text: String) = createDummyYamlWithText(text).documents.first().topLevelValue!!.kids.first()

    fun createYamlKeyValue(keyName: String, valueText: String) = parseFirst("$keyName: $valueText") as YAMLKeyValue
    fun createEmptySequenceItem() = parseFirst("- dummy") as YAMLSequenceItem
    fun createEmptySequence() = YAMLSequence()
    fun createEol(): PsiElement = LeafPsiElement(YAMLElementTypes.EOL)
    fun createSpace(): PsiElement = LeafPsiElement(YAMLElementTypes.WHITESPACE)

    companion object {
        fun getInstance(project: Project) = YAMLElementGenerator(project)
    }
}

object YAMLUtil {
    fun getQualifiedKeyInFile(file: YAMLFile, key: String) = (file.documents.first().topLevelValue as? YAMLMapping)?.getKeyValueByKey(key)

    /**
     * Adds the key flat to the first document, whereas the IDE splits a dotted key into nested
     * mappings.
     */
    fun createI18nRecord(file: YAMLFile, key: String, text: String) =
        YAMLElementGenerator.getInstance(file.project).createYamlKeyValue(key, text).also { file.documents.first().add(it) }
}
