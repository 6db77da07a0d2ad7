/*
 * A soft reference on a column type that resolves to the value itself when Liquibase's
 * DataTypeFactory gives a type other than UnknownType. Its variants are the names of all
 * LiquibaseDataType implementations that the current scope's service locator finds, without
 * duplicates.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import liquibase.Scope
import liquibase.datatype.DataTypeFactory
import liquibase.datatype.LiquibaseDataType
import liquibase.datatype.core.UnknownType

/** A column type: resolves to its element when Liquibase knows the type. */
abstract class LiquibaseColumnTypeReference<T : PsiElement>(element: T) : PsiReferenceBase<T>(element, true) {
    abstract val typeName: String

    override fun resolve() = element.takeIf { DataTypeFactory.getInstance().fromDescription(typeName, null) !is UnknownType }

    override fun getVariants() = Scope.getCurrentScope().serviceLocator.findInstances(LiquibaseDataType::class.java)
        .map { it.name }.distinct().toTypedArray<Any>()
}
