// Stand-in for the IDE's Rails support: reads a Rails app from its folder's own files, by Rails'
// file conventions (app/models/admin/user.rb holds Admin::User). Each list comes with the newest
// modification time of the files it read.
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import kotlin.Pair;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RubyDeclaration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RailsApp {
  private final Module module;
  private final Path root;

  private RailsApp(Module module) {
    this.module = module;
    this.root = module.getProject().getDirectory();
  }

  /** The app of a module whose folder has config/routes.rb, else null. */
  public static RailsApp fromModule(Module module) {
    return Files.isRegularFile(module.getProject().getDirectory().resolve("config/routes.rb")) ? new RailsApp(module) : null;
  }

  public Pair<Long, List<RailsModel>> getAllModels() {
    return read("app/models", path -> path.endsWith(".rb") && !path.startsWith("concerns/"),
                path -> findModel(path.substring(0, path.length() - ".rb".length())));
  }

  public Pair<Long, List<RailsController>> getAllControllers() {
    return read("app/controllers", path -> path.endsWith("_controller.rb"),
                path -> findController(path.substring(0, path.length() - "_controller.rb".length())));
  }

  public Pair<Long, List<RailsHelper>> getAllHelpers() {
    return read("app/helpers", path -> path.endsWith(".rb"), path -> {
      RubyDeclaration rModule = declaration("app/helpers/", path.substring(0, path.length() - ".rb".length()));
      return rModule == null ? null : new RailsHelper(rModule);
    });
  }

  public Pair<Long, List<RailsMailer>> getAllMailers() {
    return read("app/mailers", path -> path.endsWith(".rb"), path -> {
      String name = path.substring(0, path.length() - ".rb".length());
      RubyDeclaration rClass = declaration("app/mailers/", name);
      return rClass == null ? null : new RailsMailer(this, rClass, name);
    });
  }

  /** The files under app/views outside layouts/. */
  public Pair<Long, List<RailsLayoutOrView>> getAllViews() {
    return read("app/views", path -> !path.startsWith("layouts/"), path -> new RailsLayoutOrView(this, path));
  }

  public Pair<Long, List<RailsLayout>> getAllLayouts() {
    return read("app/views/layouts", path -> true, path -> new RailsLayout(this, "layouts/" + path));
  }

  /** The model of app/models/<path>.rb, or null. */
  public RailsModel findModel(String path) {
    RubyDeclaration rClass = declaration("app/models/", path);
    return rClass == null ? null : new RailsModel(this, rClass, path);
  }

  /** The controller of app/controllers/<path>_controller.rb, or null. */
  public RailsController findController(String path) {
    RubyDeclaration rClass = declaration("app/controllers/", path + "_controller");
    return rClass == null ? null : new RailsController(this, rClass, path);
  }

  /** The files directly in app/views/<folder>/, partial or not. */
  List<RailsLayoutOrView> viewsIn(String folder, boolean partial) {
    return read("app/views/" + folder, path -> !path.contains("/") && path.startsWith("_") == partial,
                path -> new RailsLayoutOrView(this, folder + "/" + path)).getSecond();
  }

  /** app/views/layouts/<name>.* */
  List<RailsLayout> layoutsNamed(String name) {
    return read("app/views/layouts", path -> path.startsWith(name + "."),
                path -> new RailsLayout(this, "layouts/" + path)).getSecond();
  }

  Module getModule() {
    return module;
  }

  VirtualFile file(String path) {
    return new VirtualFile(root.resolve(path));
  }

  /** The class or module that Rails' convention puts in <dir><path>.rb: admin/user_mailer.rb holds Admin::UserMailer. */
  private RubyDeclaration declaration(String dir, String path) {
    String fqn = Arrays.stream(path.split("/"))
      .map(segment -> Arrays.stream(segment.split("_"))
        .map(word -> word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1))
        .collect(Collectors.joining()))
      .collect(Collectors.joining("::"));
    return RubyDeclaration.find(file(dir + path + ".rb"), "class|module", fqn);
  }

  /** The items made from the files under dir whose paths, relative to dir, are accepted, in path order. */
  private <T> Pair<Long, List<T>> read(String dir, Predicate<String> accept, Function<String, T> item) {
    Path folder = root.resolve(dir);
    if (!Files.isDirectory(folder)) return new Pair<>(0L, List.of());
    try (Stream<Path> walk = Files.walk(folder)) {
      List<Path> files = walk.filter(Files::isRegularFile)
        .filter(file -> accept.test(folder.relativize(file).toString().replace('\\', '/')))
        .sorted()
        .collect(Collectors.toList());
      long newest = 0;
      List<T> items = new ArrayList<>();
      for (Path file : files) {
        newest = Math.max(newest, Files.getLastModifiedTime(file).toMillis());
        items.add(item.apply(folder.relativize(file).toString().replace('\\', '/')));
      }
      items.removeIf(Objects::isNull);
      return new Pair<>(newest, items);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
