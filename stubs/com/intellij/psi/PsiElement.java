// Stand-in for the IDE's platform API: an element of a source file, at an offset in its text.
package com.intellij.psi;

public interface PsiElement {
  PsiFile getContainingFile();

  int getTextOffset();
}
