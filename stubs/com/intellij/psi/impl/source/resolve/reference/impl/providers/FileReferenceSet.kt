// Stand-in for the IDE: a path as references, one a segment, each resolved that far from the default contexts.
package com.intellij.psi.impl.source.resolve.reference.impl.providers

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReferenceBase

open class FileReferenceSet(path: String, val element: PsiElement) {
    val names = path.split('/').filter { it.isNotEmpty() }
    val allReferences get() = Array(names.size) { FileReference(this, it) }

    /**
     * Empty here, so nothing resolves without an override; the IDE derives contexts from the
     * containing file.
     */
    open fun computeDefaultContexts(): Collection<PsiFileSystemItem> = emptyList()
}

class FileReference(private val set: FileReferenceSet, private val index: Int) : PsiReferenceBase<PsiElement>(set.element) {
    override fun resolve(): PsiFileSystemItem? = set.computeDefaultContexts().firstNotNullOfOrNull { context ->
        LocalFileSystem.findFileByPath(context.virtualFile.path + "/" + set.names.take(index + 1).joinToString("/"))
            ?.let { PsiManager.getInstance(context.project).run { findDirectory(it) ?: findFile(it) } }
    }
}
