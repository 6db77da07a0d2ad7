// Stand-in for the IDE's element patterns.
package com.intellij.patterns

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

interface ElementPattern<T> {
    fun accepts(o: Any?): Boolean
}

open class PsiElementPattern<T : PsiElement>(private val test: (PsiElement) -> Boolean) : ElementPattern<T> {
    override fun accepts(o: Any?) = o is PsiElement && test(o)

    fun withParent(pattern: ElementPattern<*>) = withSuperParent(1, pattern)

    fun withSuperParent(level: Int, pattern: ElementPattern<*>) =
        Capture<T> { test(it) && pattern.accepts(generateSequence(it) { e -> e.parent }.elementAtOrNull(level)) }

    fun withName(vararg names: String) = Capture<T> { test(it) && (it as? PsiNamedElement)?.name in names }

    class Capture<T : PsiElement>(test: (PsiElement) -> Boolean) : PsiElementPattern<T>(test)
}

object PlatformPatterns {
    fun <T : PsiElement> psiElement(aClass: Class<T>) = PsiElementPattern.Capture<T>(aClass::isInstance)
}

object StandardPatterns {
    fun <E> or(vararg patterns: ElementPattern<out E>) = object : ElementPattern<E> {
        override fun accepts(o: Any?) = patterns.any { it.accepts(o) }
    }
}
