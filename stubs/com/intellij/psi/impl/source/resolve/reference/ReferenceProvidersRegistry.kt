// Stand-in for the IDE: registers the reference contributors that each plugin.xml names, as the IDE does.
package com.intellij.psi.impl.source.resolve.reference

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object ReferenceProvidersRegistry {
    private val registrar by lazy {
        PsiReferenceRegistrar().also { registrar ->
            javaClass.classLoader.getResources("META-INF/plugin.xml").toList().forEach { url ->
                val tags = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString())
                    .getElementsByTagName("psi.referenceContributor")
                for (i in 0 until tags.length) {
                    // Only the implementation attribute is read; the IDE also honours the language
                    // attribute, so here providers see every language's elements.
                    val contributor = Class.forName((tags.item(i) as Element).getAttribute("implementation")).getDeclaredConstructor().newInstance()
                    (contributor as PsiReferenceContributor).registerReferenceProviders(registrar)
                }
            }
        }
    }

    fun getReferencesFromProviders(element: PsiElement): Array<PsiReference> = registrar.providers
        .filter { it.first.accepts(element) }
        .flatMap { it.second.getReferencesByElement(element, ProcessingContext()).asList() }.toTypedArray()
}
