/*
 * One property's name, value and dbms, each null when the tag lacks that attribute.
 */
package com.intellij.liquibase.orm.extension

class PropertyModel(val name: String?, val value: String?, val dbms: String?)
