package com.intellij.liquibase.orm.gui

/** Where a new changelog goes: an absolute folder path, and the file's name without ".yaml". */
class ChangeLogModel(val directory: String, val fileName: String)
