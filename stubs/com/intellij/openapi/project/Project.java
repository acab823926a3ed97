// Stand-in for the IDE's platform API: an open project is a folder.
package com.intellij.openapi.project;

import java.nio.file.Path;

public class Project {
  private final Path directory;

  public Project(Path directory) {
    this.directory = directory.toAbsolutePath().normalize();
  }

  public Path getDirectory() {
    return directory;
  }
}
