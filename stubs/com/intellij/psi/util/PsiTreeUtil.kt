// Stand-in for the IDE's PSI tree helpers.
package com.intellij.psi.util

import com.intellij.psi.LeafPsiElement
import com.intellij.psi.PsiElement

object PsiTreeUtil {
    fun <T : PsiElement> findChildrenOfType(element: PsiElement, aClass: Class<T>): Collection<T> =
        element.kids.flatMap { listOfNotNull(it.takeIf(aClass::isInstance)?.let(aClass::cast)) + findChildrenOfType(it, aClass) }
}

object PsiUtilCore {
    /**
     * Null for non-leaves, unlike the IDE.
     */
    fun getElementType(element: PsiElement?) = (element as? LeafPsiElement)?.elementType
}
