// Stand-in for the IDE: an editor's document; the stand-in opens none.
package com.intellij.openapi.editor

class Document
