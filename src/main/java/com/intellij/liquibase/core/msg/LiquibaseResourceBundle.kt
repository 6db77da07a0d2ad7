/*
 * Fills a message from messages.LiquibaseBundle with MessageFormat; an unknown key throws
 * MissingResourceException.
 */
package com.intellij.liquibase.core.msg

import java.text.MessageFormat
import java.util.ResourceBundle

object LiquibaseResourceBundle {
    fun message(key: String, vararg params: Any): String =
        MessageFormat.format(ResourceBundle.getBundle("messages.LiquibaseBundle").getString(key), *params)
}
