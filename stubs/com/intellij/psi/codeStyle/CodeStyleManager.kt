// Stand-in for the IDE: the stand-in always prints its tree formatted, so reformatting changes nothing.
package com.intellij.psi.codeStyle

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class CodeStyleManager {
    fun reformat(element: PsiElement) = element

    companion object {
        /**
         * A new manager each call; the IDE keeps one per project.
         */
        fun getInstance(project: Project) = CodeStyleManager()
    }
}
