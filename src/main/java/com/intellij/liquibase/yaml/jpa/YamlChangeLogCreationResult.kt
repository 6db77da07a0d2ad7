/*
 * Holds the YAML changelog file created for a change, plus optional include info; both start null
 * and can be changed later.
 */
package com.intellij.liquibase.yaml.jpa

import com.intellij.liquibase.orm.ChangeLogCreationResult
import com.intellij.liquibase.orm.gui.IncludeInfo
import org.jetbrains.yaml.psi.YAMLFile

class YamlChangeLogCreationResult(
    override var file: YAMLFile? = null,
    var includeInfo: IncludeInfo? = null
) : ChangeLogCreationResult<YAMLFile>
