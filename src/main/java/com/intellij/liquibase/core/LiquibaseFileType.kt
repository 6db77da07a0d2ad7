/*
 * Names the changelog formats a writer can report; YAML is the only one.
 */
package com.intellij.liquibase.core

enum class LiquibaseFileType { YAML }
