// Stand-in for the IDE: the project's classpath roots that exist.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

class ProjectRootManager(private val project: Project) {
    /**
     * Fixed to two folders; the IDE reads source roots from module settings.
     */
    val contentSourceRoots: Array<VirtualFile>
        get() = listOf("src/main/resources", "src/main/java")
            .mapNotNull { LocalFileSystem.findFileByPath("${project.basePath}/$it") }.toTypedArray()

    companion object {
        fun getInstance(project: Project) = ProjectRootManager(project)
    }
}
