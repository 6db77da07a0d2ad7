/*
 * Gives references for the path value of an includeAll entry. The descriptor matches that value,
 * and the provider splits it into file references, one per path segment, looked up from the
 * project's source roots instead of the changelog's folder.
 */
package com.intellij.liquibase.yaml.reference.descriptor

import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLScalar

class YamlIncludeAllPathDescriptor : YamlLiquibaseReferenceProvider {
    override fun getReferenceElementPattern() = tagWithAttributePattern("includeAll", "path")

    override fun createReferenceProvider() = YamlIncludeAllPathReferenceProvider()
}

/** The folders of an includeAll path, each looked up from the classpath roots. */
class YamlIncludeAllPathReferenceProvider : LiquibasePsiReferenceProvider() {
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Any element that is not a scalar gets no references.
        val attributeValue = element as? YAMLScalar ?: return PsiReference.EMPTY_ARRAY
        val project = element.project
        // With these contexts, db/old resolves under a source root, such as
        // src/main/resources/db/old, rather than beside the changelog.
        val fileReferenceSet = object : FileReferenceSet(attributeValue.textValue, attributeValue) {
            override fun computeDefaultContexts() =
                ProjectRootManager.getInstance(project).contentSourceRoots.mapNotNull { PsiManager.getInstance(project).findDirectory(it) }
        }
        return arrayOf(*fileReferenceSet.allReferences)
    }
}
