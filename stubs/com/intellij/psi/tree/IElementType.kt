// Stand-in for the IDE: the types of the tree's leaves.
package com.intellij.psi.tree

class IElementType

class TokenSet(private vararg val types: IElementType) {
    operator fun contains(type: IElementType?) = type in types
}
