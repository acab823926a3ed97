// Stand-in for the IDE's Rails support: a model, app/models/<path>.rb. Its controller is
// app/controllers/<path>s_controller.rb where that exists.
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RubyDeclaration;

public class RailsModel {
  private final RailsApp app;
  private final RubyDeclaration rClass;
  private final String path;

  RailsModel(RailsApp app, RubyDeclaration rClass, String path) {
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

  public RailsController getController() {
    return app.findController(path + "s");
  }
}
