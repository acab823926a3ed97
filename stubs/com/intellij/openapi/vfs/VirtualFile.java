// Stand-in for the IDE's platform API: a file on disk.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public class VirtualFile {
  private final Path path;

  public VirtualFile(Path path) {
    this.path = path;
  }

  public Path toNioPath() {
    return path;
  }
}
