// Stand-in for the IDE's Rails support: a helper module, app/helpers/<path>.rb.
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RubyDeclaration;

public class RailsHelper {
  private final RubyDeclaration rModule;

  RailsHelper(RubyDeclaration rModule) {
    this.rModule = rModule;
  }

  public VirtualFile getFile() {
    return rModule.getContainingFile().getVirtualFile();
  }

  public RubyDeclaration getRModule() {
    return rModule;
  }
}
