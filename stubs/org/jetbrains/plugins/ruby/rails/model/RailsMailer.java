// Stand-in for the IDE's Rails support: a mailer class, app/mailers/<path>.rb.
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RubyDeclaration;

public class RailsMailer {
  private final RubyDeclaration rClass;

  RailsMailer(RubyDeclaration rClass) {
    this.rClass = rClass;
  }

  public VirtualFile getFile() {
    return rClass.getContainingFile().getVirtualFile();
  }

  public RubyDeclaration getRClass() {
    return rClass;
  }
}
