// Stand-in for the IDE: an XML tag, read with the JDK's XML parser.
package com.intellij.psi.xml

import org.w3c.dom.Element

class XmlTag(private val element: Element) {
    fun getAttributeValue(name: String): String? = element.getAttributeNode(name)?.value
}
