// Stand-in for the IDE's Ruby support: a class, module or method of a Ruby file.
package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import com.intellij.psi.PsiElement;

public interface RContainer extends PsiElement {
}
