// Stand-in for the IDE's PSI: a tree of elements over files and folders on disk.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.patterns.ElementPattern
import com.intellij.psi.tree.IElementType
import com.intellij.psi.xml.XmlTag
import com.intellij.util.IncorrectOperationException
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLFile
import java.io.File
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

// The IDE's getters are platform types: they give null where there is no such element.
@Suppress("UNCHECKED_CAST")
private fun <T> platform(v: Any?) = v as T

abstract class PsiElement {
    var parent: PsiElement? = null
    val kids = mutableListOf<PsiElement>()
    open val project: Project get() = parent!!.project
    open val containingFile: PsiFile? get() = parent?.containingFile
    open val text = ""
    val firstChild: PsiElement get() = platform(kids.firstOrNull())
    val prevSibling: PsiElement get() = platform(parent?.kids?.let { it.getOrNull(it.indexOf(this) - 1) })

    protected open fun wrap(e: PsiElement) = e

    /**
     * Moves the element itself and returns it rather than the wrapped node stored, unlike the IDE,
     * which adds a copy and returns that.
     */
    private fun put(e: PsiElement, index: () -> Int): PsiElement {
        e.delete()
        kids.add(index(), wrap(e).also { it.parent = this })
        return e
    }

    open fun add(e: PsiElement) = put(e) { kids.size }
    fun addBefore(e: PsiElement, anchor: PsiElement?) = put(e) { if (anchor == null) kids.size else kids.indexOf(anchor) }
    fun addAfter(e: PsiElement, anchor: PsiElement?) = put(e) { if (anchor == null) 0 else kids.indexOf(anchor) + 1 }

    fun delete() {
        parent?.kids?.remove(this)
        parent = null
    }

    fun replace(e: PsiElement): PsiElement {
        val p = parent!!
        val i = p.kids.indexOf(this)
        delete()
        return p.put(e) { i }
    }
}

class LeafPsiElement(val elementType: IElementType) : PsiElement()

interface PsiNamedElement {
    val name: String?
}

abstract class PsiFileSystemItem(override val project: Project, val virtualFile: VirtualFile) : PsiElement(), PsiNamedElement {
    override val name get() = virtualFile.name
}

open class PsiFile(project: Project, virtualFile: VirtualFile) : PsiFileSystemItem(project, virtualFile) {
    override val containingFile get() = this
    val containingDirectory get() = virtualFile.parent?.let { PsiManager.getInstance(project).findDirectory(it) }
}

class PsiDirectory(project: Project, virtualFile: VirtualFile) : PsiFileSystemItem(project, virtualFile) {
    override fun add(e: PsiElement): PsiElement {
        val file = File(virtualFile.file, (e as PsiFile).name)
        if (file.exists()) throw IncorrectOperationException("$file already exists")
        file.writeText(e.text)
        return PsiManager.getInstance(project).findFile(VirtualFile(file))!!
    }
}

class PsiManager(private val project: Project) {
    private val items = HashMap<String, PsiFileSystemItem>()

    /**
     * Reads a file's text once and caches it by path, so later disk changes go unseen, unlike the
     * IDE, which reloads changed files.
     */
    fun findFile(file: VirtualFile) = if (file.isDirectory) null else items.getOrPut(file.path) {
        if (file.name.endsWith(".yaml") || file.name.endsWith(".yml")) YAMLFile(project, file, file.file.readText()) else PsiFile(project, file)
    } as PsiFile

    fun findDirectory(file: VirtualFile) = if (file.isDirectory) items.getOrPut(file.path) { PsiDirectory(project, file) } as PsiDirectory else null

    fun save() = items.values.filterIsInstance<YAMLFile>().forEach { it.save() }

    companion object {
        fun getInstance(project: Project) = project.service { PsiManager(project) }
    }
}

// The stand-in knows YAML alone.
class PsiFileFactory(private val project: Project) {
    fun createFileFromText(name: String, language: Language, text: String): PsiFile = YAMLFile(project, VirtualFile(File(name)), text)

    companion object {
        fun getInstance(project: Project) = PsiFileFactory(project)
    }
}

class PsiDocumentManager {
    /**
     * Always null here, so no document is ever committed; the IDE gives the file's document when
     * one is cached.
     */
    fun getCachedDocument(file: PsiFile): Document? = null
    fun isUncommited(document: Document) = false
    fun commitDocument(document: Document) {}

    companion object {
        fun getInstance(project: Project) = PsiDocumentManager()
    }
}

interface PsiReference {
    fun resolve(): PsiElement?
    fun getVariants(): Array<Any> = emptyArray()

    companion object {
        val EMPTY_ARRAY = emptyArray<PsiReference>()
    }
}

abstract class PsiReferenceBase<T : PsiElement>(val element: T, val isSoft: Boolean = false) : PsiReference

abstract class PsiReferenceProvider {
    abstract fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference>
}

abstract class PsiReferenceContributor {
    abstract fun registerReferenceProviders(registrar: PsiReferenceRegistrar)
}

class PsiReferenceRegistrar {
    val providers = mutableListOf<Pair<ElementPattern<*>, PsiReferenceProvider>>()

    fun registerReferenceProvider(pattern: ElementPattern<out PsiElement>, provider: PsiReferenceProvider) {
        providers += pattern to provider
    }
}

class XmlElementFactory {
    /**
     * Bad XML throws a SAXException here, where the IDE throws IncorrectOperationException.
     */
    fun createTagFromText(text: String) =
        XmlTag(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(text))).documentElement)

    companion object {
        fun getInstance(project: Project) = XmlElementFactory()
    }
}
