// Stand-in for the IDE's Rails support: the routes of config/routes.rb, from its lines shaped
// `get 'users/:id', to: 'users#show'` (get, post, put, patch or delete; single or double quotes).
package org.jetbrains.plugins.ruby.rails.routes;

import com.intellij.microservices.url.UrlPath;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoutesParser {
  private static final Pattern ROUTE = Pattern.compile(
    "^\\s*(get|post|put|patch|delete)\\s+(['\"])(.*?)\\2\\s*,\\s*to:\\s*(['\"])(.*?)#(.*?)\\4", Pattern.MULTILINE);

  private final Module module;

  private RoutesParser(Module module) {
    this.module = module;
  }

  public static RoutesParser getInstance(Module module) {
    return new RoutesParser(module);
  }

  /** The routes of each routes file; none where config/routes.rb is missing. */
  public Map<VirtualFile, List<RailsRoute>> getRoutes() {
    VirtualFile file = new VirtualFile(module.getProject().getDirectory().resolve("config/routes.rb"));
    var document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return Map.of();
    Matcher route = ROUTE.matcher(document.getText());
    List<RailsRoute> routes = route.results().map(match -> new RailsRoute(
      module,
      match.group(1).toUpperCase(Locale.ROOT),
      new UrlPath(Arrays.stream(match.group(3).split("/"))
                    .filter(segment -> !segment.isEmpty())
                    .map(segment -> segment.startsWith(":") ? new UrlPath.PathSegment.Variable(segment.substring(1))
                                                            : (UrlPath.PathSegment)new UrlPath.PathSegment.Exact(segment))
                    .toList()),
      match.group(5),
      match.group(6))).toList();
    return Map.of(file, routes);
  }
}
