// Stand-in for the IDE's YAML PSI: a file read with SnakeYAML and printed from its tree in one block style.
package org.jetbrains.yaml.psi

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import org.yaml.snakeyaml.DumperOptions.ScalarStyle
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.nodes.MappingNode
import org.yaml.snakeyaml.nodes.Node
import org.yaml.snakeyaml.nodes.ScalarNode
import org.yaml.snakeyaml.nodes.SequenceNode
import java.io.StringReader

private fun pad(indent: Int) = " ".repeat(indent)

// A key-value in a value's place stands in a mapping there, as a reparse of the text would hold it.
private fun asValue(e: PsiElement) = if (e is YAMLKeyValue) YAMLMapping().apply { add(e) } else e

abstract class YAMLPsiElement : PsiElement() {
    abstract fun block(indent: Int): String
    override val text get() = block(0)
    protected fun valueChild() = kids.firstOrNull { it is YAMLValue } as YAMLValue?
}

abstract class YAMLValue : YAMLPsiElement() {
    val references get() = ReferenceProvidersRegistry.getReferencesFromProviders(this)
}

// Keeps its source text; the lines after the first are printed one step deeper than its key.
class YAMLScalar(private val source: String, val textValue: String) : YAMLValue() {
    override fun block(indent: Int) = pad(indent) + source.replace("\n", "\n" + pad(indent + 2))
}

class YAMLMapping : YAMLValue() {
    val keyValues get() = kids.filterIsInstance<YAMLKeyValue>()
    fun getKeyValueByKey(keyText: String) = keyValues.firstOrNull { it.keyText == keyText }
    fun putKeyValue(keyValue: YAMLKeyValue) {
        getKeyValueByKey(keyValue.keyText)?.replace(keyValue) ?: add(keyValue)
    }
    fun deleteKeyValue(keyValue: YAMLKeyValue) = keyValue.delete()
    override fun block(indent: Int) = keyValues.joinToString("\n") { it.block(indent) }.ifEmpty { pad(indent) + "{}" }
}

class YAMLSequence : YAMLValue() {
    val items get() = kids.filterIsInstance<YAMLSequenceItem>()
    override fun block(indent: Int) = items.joinToString("\n") { it.block(indent) }.ifEmpty { pad(indent) + "[]" }
}

class YAMLSequenceItem : YAMLPsiElement() {
    val value get() = valueChild()
    val keysValues get() = (value as? YAMLMapping)?.keyValues.orEmpty()
    override fun wrap(e: PsiElement) = asValue(e)
    override fun block(indent: Int) = pad(indent) + "-" + (value?.let { " " + it.block(indent + 2).trimStart() } ?: "")
}

class YAMLKeyValue(val keyText: String) : YAMLPsiElement(), PsiNamedElement {
    override val name get() = keyText
    val parentMapping get() = parent as? YAMLMapping
    var value: YAMLValue?
        get() = valueChild()
        set(v) {
            value?.delete()
            v?.let { add(it) }
        }

    override fun block(indent: Int): String {
        val v = value ?: return "${pad(indent)}$keyText:"
        val nested = v.kids.any { it is YAMLPsiElement }
        return "${pad(indent)}$keyText:" +
            if (nested) "\n" + v.block(if (v is YAMLMapping) indent + 2 else indent) else " " + v.block(indent).trimStart()
    }
}

class YAMLDocument : YAMLPsiElement() {
    val topLevelValue get() = valueChild()
    override fun wrap(e: PsiElement) = asValue(e)

    // A key-value goes into the document's mapping, replacing one of that name.
    override fun add(e: PsiElement): PsiElement {
        (topLevelValue as? YAMLMapping)?.putKeyValue(e as YAMLKeyValue) ?: super.add(e)
        // Returns the argument itself; the IDE's add returns the element actually inserted, often
        // a copy, and inserts it as a plain child instead of merging it into the mapping.
        return e
    }

    override fun block(indent: Int) = topLevelValue?.block(indent).orEmpty()
}

class YAMLFile(project: Project, virtualFile: VirtualFile, text: String) : PsiFile(project, virtualFile) {
    private var saved = ""
    val documents get() = kids.filterIsInstance<YAMLDocument>()
    override val text get() = documents.joinToString("---\n") { it.text.ifEmpty { null }?.plus("\n").orEmpty() }

    init {
        // SnakeYAML drops the source's comments here, so they are missing from text and from what
        // save writes, while the IDE keeps comments in its tree.
        Yaml().composeAll(StringReader(text)).toList().ifEmpty { listOf(null) }
            .forEach { node -> add(YAMLDocument().apply { node?.let { build(it, text) }?.let { add(it) } }) }
        saved = this.text
    }

    fun save() {
        if (text != saved) virtualFile.file.writeText(text).also { saved = text }
    }
}

// "key:" with no value comes as an empty plain scalar: that is no value.
private fun build(node: Node, text: String): YAMLValue? = when (node) {
    is MappingNode -> YAMLMapping().apply {
        node.value.forEach { add(YAMLKeyValue((it.keyNode as ScalarNode).value).apply { value = build(it.valueNode, text) }) }
    }
    is SequenceNode -> YAMLSequence().apply { node.value.forEach { add(YAMLSequenceItem().apply { build(it, text)?.let { v -> add(v) } }) } }
    else -> (node as ScalarNode).takeIf { it.value.isNotEmpty() || it.scalarStyle != ScalarStyle.PLAIN }?.let {
        val lines = text.substring(text.offsetByCodePoints(0, it.startMark.index), text.offsetByCodePoints(0, it.endMark.index)).trimEnd().lines()
        val cut = lines.drop(1).filter(String::isNotBlank).minOfOrNull { line -> line.length - line.trimStart().length } ?: 0
        YAMLScalar(lines[0] + lines.drop(1).joinToString("") { line -> "\n" + line.drop(cut) }, it.value)
    }
}
