// Stand-in for the IDE's Rails support: one route, its verb and path, and the controller action it
// names (`to: 'users#show'`).
package org.jetbrains.plugins.ruby.rails.routes;

import com.intellij.microservices.url.UrlPath;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RubyDeclaration;

import java.util.List;

public class RailsRoute {
  private final Module module;
  private final String verb;
  private final UrlPath path;
  private final String controller;
  private final String action;

  RailsRoute(Module module, String verb, UrlPath path, String controller, String action) {
    this.module = module;
    this.verb = verb;
    this.path = path;
    this.controller = controller;
    this.action = action;
  }

  public String getVerb() {
    return verb;
  }

  public UrlPath getPath() {
    return path;
  }

  /** The `def <action>` of the route's controller; nothing where the controller or the method is missing. */
  public List<PsiElement> getNavigationTargets(Project project, Object context) {
    RailsApp app = RailsApp.fromModule(module);
    RailsController target = app == null ? null : app.findController(controller);
    if (target == null) return List.of();
    RubyDeclaration method = RubyDeclaration.find(target.getFile(), "def", target.getRClass().getFQNWithNesting() + "." + action);
    return method == null ? List.of() : List.of(method);
  }
}
