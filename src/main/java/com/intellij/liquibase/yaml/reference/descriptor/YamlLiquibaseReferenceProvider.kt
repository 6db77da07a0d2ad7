package com.intellij.liquibase.yaml.reference.descriptor

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceProvider
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/** A kind of reference in YAML changelogs: the values it applies to and the provider that gives them. */
interface YamlLiquibaseReferenceProvider {
    /**
     * The values this kind applies to. tagWithAttributePattern climbs three levels: the value's
     * key, its mapping, then the tag's key.
     */
    fun getReferenceElementPattern(): ElementPattern<out PsiElement>

    /**
     * Registered together with the pattern above by YamlLiquibaseReferenceContributor.
     */
    fun createReferenceProvider(): PsiReferenceProvider

    /** A scalar that is the value of a key of these names. */
    fun attributeNamePattern(vararg names: String): PsiElementPattern.Capture<YAMLScalar> =
        psiElement(YAMLScalar::class.java).withParent(psiElement(YAMLKeyValue::class.java).withName(*names))

    /** The value of key attribute in the mapping under key tag, as in "- column: {name: id}". */
    fun tagWithAttributePattern(tag: String, attribute: String): PsiElementPattern.Capture<YAMLScalar> =
        attributeNamePattern(attribute).withSuperParent(3, psiElement(YAMLKeyValue::class.java).withName(tag))
}
