// Stand-in for the IDE's platform API: a text with 0-based lines and offsets.
package com.intellij.openapi.editor;

import java.util.ArrayList;
import java.util.List;

public class Document {
  private final String text;
  private final List<Integer> lineStarts = new ArrayList<>(List.of(0));

  public Document(String text) {
    this.text = text;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') lineStarts.add(i + 1);
    }
  }

  public String getText() {
    return text;
  }

  /**
   * Out-of-range offsets clamp to the first or last line here; the IDE throws.
   */
  public int getLineNumber(int offset) {
    int line = 0;
    while (line + 1 < lineStarts.size() && lineStarts.get(line + 1) <= offset) line++;
    return line;
  }

  public int getLineStartOffset(int line) {
    return lineStarts.get(line);
  }
}
