// Stand-in for the IDE's write commands: runs the action, then saves the changed files.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager

class WriteCommandAction(private val project: Project) {
    fun withName(name: String) = this

    /**
     * There is no write lock and no undoable command here, unlike the IDE.
     */
    fun <R, E : Throwable> compute(action: () -> R): R = action().also { PsiManager.getInstance(project).save() }

    companion object {
        fun writeCommandAction(project: Project) = WriteCommandAction(project)
        fun runWriteCommandAction(project: Project, action: () -> Unit) = WriteCommandAction(project).compute<Unit, RuntimeException>(action)
    }
}
