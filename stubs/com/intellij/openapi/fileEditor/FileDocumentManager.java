// Stand-in for the IDE's platform API: gives a file's text as a document, or null where it can't
// be read.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public Document getDocument(VirtualFile file) {
    try {
      return new Document(Files.readString(file.toNioPath()));
    }
    catch (IOException e) {
      return null;
    }
  }
}
