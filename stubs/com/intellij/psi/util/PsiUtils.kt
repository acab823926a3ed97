// Stand-in for the IDE's platform API: where an element starts in its file's text.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

val PsiElement.startOffset: Int
  get() = textOffset
