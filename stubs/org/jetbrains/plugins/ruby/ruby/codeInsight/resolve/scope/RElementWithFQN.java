// Stand-in for the IDE's Ruby support: an element with a fully qualified name, such as
// Admin::User or UsersController.show.
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import com.intellij.psi.PsiElement;

public interface RElementWithFQN extends PsiElement {
  String getFQNWithNesting();
}
