// Stand-in for the IDE's virtual file system: a file or folder on disk.
package com.intellij.openapi.vfs

import java.io.File

class VirtualFile(file: File) {
    val file: File = file.absoluteFile.normalize()
    val path: String get() = file.path
    val name: String get() = file.name
    val parent get() = file.parentFile?.let(::VirtualFile)
    val isDirectory get() = file.isDirectory
}

object LocalFileSystem {
    fun findFileByPath(path: String) = File(path).takeIf { it.exists() }?.let(::VirtualFile)
}

object VfsUtil {
    fun createDirectoryIfMissing(path: String) = File(path).takeIf { it.mkdirs() || it.isDirectory }?.let(::VirtualFile)
}

object VfsUtilCore {
    /**
     * Joins with the platform's separator, unlike the IDE, which uses '/'.
     */
    fun getRelativePath(file: VirtualFile, ancestor: VirtualFile): String? =
        file.file.toPath().takeIf { it.startsWith(ancestor.file.toPath()) }?.let { ancestor.file.toPath().relativize(it).toString() }
}
