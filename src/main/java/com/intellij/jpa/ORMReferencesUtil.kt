/*
 * Bundles a PSI element with two offsets and a text; DasTableNameReference reads its element and
 * text.
 */
package com.intellij.jpa

import com.intellij.psi.PsiElement

object ORMReferencesUtil {
    /**
     * Only element and text are read by the references shown; the offsets are stored but not read.
     */
    class PsiElementInfo(val element: PsiElement, val startOffset: Int, val endOffset: Int, val text: String)
}
