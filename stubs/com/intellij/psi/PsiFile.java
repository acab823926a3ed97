// Stand-in for the IDE's platform API: the source file of an element.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile {
  VirtualFile getVirtualFile();
}
