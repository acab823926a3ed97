package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.ruby.mcp.util.RubySymbolInfo
import com.intellij.ruby.mcp.util.getRelativePathInProject
import com.intellij.ruby.mcp.util.getSymbolInfo
import kotlinx.serialization.Serializable
import org.jetbrains.plugins.ruby.rails.model.RailsController

class RailsToolset : McpToolset {
  @Serializable
  class RailsControllerInfo(
    @McpDescription("Symbol information for the Rails controller class, including its fully qualified name and location in source code.")
    private val controller: RubySymbolInfo,
    @McpDescription("true if the controller is abstract; otherwise false")
    val isAbstract: Boolean,
    /**
     * Relative paths in the project
     */
    @McpDescription("File system paths (relative to the project root) of non-partial view files (e.g., index.html.erb, show.json.jbuilder) that this controller renders.")
    val managedViews: List<String>,
    /**
     * Relative paths in the project
     */
    @McpDescription("File system paths (relative to the project root) of partial view files (e.g., _form.html.erb, _user.html.erb) that are scoped to this controller and can be rendered from its views or actions.")
    val managedPartialViews: List<String>,
    /**
     * Relative paths in the project
     */
    @McpDescription("File system paths (relative to the project root) of layout files that this controller renders.")
    val managedLayouts: List<String>,
    @McpDescription("Symbol information for the Rails model that this controller corresponds to. Null if no such model could be determined.")
    val model: RubySymbolInfo?
  ) {
    companion object {
      /**
       * Builds the serializable summary of one Rails controller.
       */
      fun fromController(controller: RailsController): RailsControllerInfo? {
        val project = controller.module.project
        val file = controller.file
        val rClass = controller.rClass
        // A controller whose class symbol cannot be resolved yields null, so callers get no entry
        // for it at all.
        val symbolInfo = getSymbolInfo(project, file, rClass) ?: return null
        val isAbstract = controller.isAbstract
        // Views whose path cannot be made relative to the project are dropped, so these lists may
        // be shorter than the controller's own view lists. The same applies to partials and
        // layouts.
        val managedViews = controller.allViews.mapNotNull { view ->
          getRelativePathInProject(project, view.file)
        }
        val managedPartialViews = controller.partialViews.mapNotNull { view ->
          getRelativePathInProject(project, view.file)
        }
        val managedLayouts = controller.allLayouts.mapNotNull { layout ->
          getRelativePathInProject(project, layout.file)
        }
        val model = controller.model
        // Unlike the controller, an unresolved model only leaves model null and the entry is still
        // returned. Its project comes from the model's own module.
        val modelInfo = model?.let { getSymbolInfo(it.module.project, it.file, it.rClass) }
        return RailsControllerInfo(symbolInfo, isAbstract, managedViews, managedPartialViews, managedLayouts, modelInfo)
      }
    }
  }
}
