// Stand-in for the IDE's URL-path model: a path of constant and variable segments. Equal paths are
// equal.
package com.intellij.microservices.url;

import java.util.List;
import java.util.stream.Collectors;

public record UrlPath(List<PathSegment> segments) {
  public String getPresentation(PathSegmentRenderer renderer) {
    return segments.stream()
      .map(segment -> segment instanceof PathSegment.Variable variable ? renderer.visitVariable(variable)
                                                                        : ((PathSegment.Exact)segment).value())
      .collect(Collectors.joining("/"));
  }

  public interface PathSegmentRenderer {
    String visitVariable(PathSegment.Variable variable);
  }

  public sealed interface PathSegment {
    record Exact(String value) implements PathSegment {
    }

    record Variable(String variableName) implements PathSegment {
    }
  }
}
