// Stand-in for the IDE's Rails support: a layout, a file under app/views/layouts/. Its controller
// is found by the layout's name: application.html.erb belongs to ApplicationController.
package org.jetbrains.plugins.ruby.rails.model;

public class RailsLayout extends RailsLayoutOrView {
  RailsLayout(RailsApp app, String path) {
    super(app, path);
  }

  @Override
  String controllerPath() {
    String name = path.substring("layouts/".length());
    int dot = name.indexOf('.', name.lastIndexOf('/') + 1);
    return dot < 0 ? name : name.substring(0, dot);
  }
}
