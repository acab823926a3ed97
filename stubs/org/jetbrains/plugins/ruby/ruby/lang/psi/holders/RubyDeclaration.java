// Stand-in for the IDE's Ruby support: a class, module or method found where a line of its file
// declares it (`class Admin::User`, `module Admin` then `class User`, `def show`).
package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RubyDeclaration implements RContainer, RElementWithFQN {
  private final VirtualFile file;
  private final int offset;
  private final String fqn;

  private RubyDeclaration(VirtualFile file, int offset, String fqn) {
    this.file = file;
    this.offset = offset;
    this.fqn = fqn;
  }

  /**
   * The first declaration in the file, by one of the keywords ("class|module", "def"), of a name
   * that fqn ends with; null where the file or such a line is missing.
   */
  public static RubyDeclaration find(VirtualFile file, String keywords, String fqn) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return null;
    Matcher line = Pattern.compile("^([ \\t]*)(?:" + keywords + ")\\s+([\\w:]+[?!]?)", Pattern.MULTILINE)
      .matcher(document.getText());
    while (line.find()) {
      String name = line.group(2);
      if (fqn.equals(name) || fqn.endsWith("::" + name) || fqn.endsWith("." + name)) {
        return new RubyDeclaration(file, line.end(1), fqn);
      }
    }
    return null;
  }

  @Override
  public PsiFile getContainingFile() {
    return () -> file;
  }

  @Override
  public int getTextOffset() {
    return offset;
  }

  @Override
  public String getFQNWithNesting() {
    return fqn;
  }
}
