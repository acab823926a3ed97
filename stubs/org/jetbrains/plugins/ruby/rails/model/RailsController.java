// Stand-in for the IDE's Rails support: a controller, app/controllers/<path>_controller.rb, with
// the views in app/views/<path>/ and the layouts app/views/layouts/<path>.*; abstract when a line
// of its file is `abstract!`.
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RubyDeclaration;

import java.util.List;

public class RailsController extends RailsClass {
  RailsController(RailsApp app, RubyDeclaration rClass, String path) {
    super(app, rClass, path);
  }

  public boolean isAbstract() {
    return FileDocumentManager.getInstance().getDocument(getFile()).getText().lines()
      .anyMatch(line -> line.trim().equals("abstract!"));
  }

  public List<RailsLayoutOrView> getAllViews() {
    return app.viewsIn(path, false);
  }

  public List<RailsLayoutOrView> getPartialViews() {
    return app.viewsIn(path, true);
  }

  public List<RailsLayout> getAllLayouts() {
    return app.layoutsNamed(path);
  }

  /** The model whose controller this is. */
  public RailsModel getModel() {
    return path.endsWith("s") ? app.findModel(path.substring(0, path.length() - 1)) : null;
  }
}
