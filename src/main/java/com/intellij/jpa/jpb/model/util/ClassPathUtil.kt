package com.intellij.jpa.jpb.model.util

import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiFileSystemItem

/** The item's path, with '/', relative to the classpath root that holds it; null outside them. */
fun getClassPathRelativePath(item: PsiFileSystemItem): String? = ProjectRootManager.getInstance(item.project)
    .contentSourceRoots.firstNotNullOfOrNull { VfsUtilCore.getRelativePath(item.virtualFile, it) }
