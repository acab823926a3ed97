// Stand-in for the IDE's platform API: a module of a project, here the project's own folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public class Module {
  private final Project project;

  public Module(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }
}
