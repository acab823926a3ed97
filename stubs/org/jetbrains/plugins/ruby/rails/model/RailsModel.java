// Stand-in for the IDE's Rails support: a model, app/models/<path>.rb. Its controller is
// app/controllers/<path>s_controller.rb where that exists.
package org.jetbrains.plugins.ruby.rails.model;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RubyDeclaration;

public class RailsModel extends RailsClass {
  RailsModel(RailsApp app, RubyDeclaration rClass, String path) {
    super(app, rClass, path);
  }

  public RailsController getController() {
    return app.findController(path + "s");
  }
}
