// Stand-in for the IDE's Rails support: a class of the app, declared in the file that Rails'
// convention names for it, app/<kind>/<path>.rb.
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RubyDeclaration;

public abstract class RailsClass {
  final RailsApp app;
  final String path;
  private final RubyDeclaration rClass;

  RailsClass(RailsApp app, RubyDeclaration rClass, String path) {
    this.app = app;
    this.rClass = rClass;
    this.path = path;
  }

  public Module getModule() {
    return app.getModule();
  }

  public VirtualFile getFile() {
    return rClass.getContainingFile().getVirtualFile();
  }

  public RubyDeclaration getRClass() {
    return rClass;
  }
}
