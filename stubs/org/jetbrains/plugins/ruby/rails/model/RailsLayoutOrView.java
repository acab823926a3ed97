// Stand-in for the IDE's Rails support: a view, a file under app/views; partial when its name
// starts with `_`. Its controller is the one whose path is the view's folder.
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.vfs.VirtualFile;

public class RailsLayoutOrView {
  private final RailsApp app;
  /** relative to app/views */
  final String path;

  RailsLayoutOrView(RailsApp app, String path) {
    this.app = app;
    this.path = path;
  }

  public VirtualFile getFile() {
    return app.file("app/views/" + path);
  }

  public boolean isPartial() {
    return path.substring(path.lastIndexOf('/') + 1).startsWith("_");
  }

  public RailsController getController() {
    return app.findController(controllerPath());
  }

  String controllerPath() {
    return path.substring(0, Math.max(0, path.lastIndexOf('/')));
  }
}
