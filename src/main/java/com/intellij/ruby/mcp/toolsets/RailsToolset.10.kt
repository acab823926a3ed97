package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.ruby.mcp.util.RubySymbolInfo
import com.intellij.ruby.mcp.util.getSymbolInfo
import kotlinx.serialization.Serializable
import org.jetbrains.plugins.ruby.rails.model.RailsLayout
import org.jetbrains.plugins.ruby.rails.model.RailsLayoutOrView

@Suppress("unused")
class RailsToolset : McpToolset {

  /**
   * Rails route with controller actions.
   */
  @Serializable
  class RailsRouteInfo(
    @property:McpDescription(
      "The Rails route path pattern using Rails conventions " +
      "(e.g., '/users/:id/edit', '/api/v1/posts')."
    )
    val path: String,

    @property:McpDescription(
      "List of controller actions mapped to this route. Multiple actions can exist for different HTTP methods. " +
      "An empty list indicates that no matching controller actions were found in the codebase."
    )
    val actions: List<RailsRouteAction>,
  )

  /**
   * Rails view file with metadata.
   */
  @Serializable
  class RailsViewInfo(
    @property:McpDescription("Filesystem path (relative to the project root) to the view file " +
                             "(e.g., 'app/views/users/index.html.erb')")
    val relativePath: String,

    @property:McpDescription("true if this is a partial view; false otherwise")
    val isPartial: Boolean,

    @property:McpDescription("true if this view is a layout; false otherwise")
    val isLayout: Boolean,

    @property:McpDescription("Symbol information for the controller associated with this view " +
                             "(includes FQN, file path, and location), or null if no corresponding controller exists.\n")
    val controller: RubySymbolInfo?,
  ) {
    companion object {
      /**
       * relativePath is stored unchanged, so the caller must already make it relative to the
       * project root.
       */
      fun fromView(relativePath: String, view: RailsLayoutOrView): RailsViewInfo {
        // The partial and layout flags are computed independently of each other.
        val isPartial = view.isPartial
        // Only the runtime type marks a layout. Any other RailsLayoutOrView, partial or not,
        // reports false.
        val isLayout = view is RailsLayout
        val controller = view.controller
        // A view with no controller gets null controller info instead of failing. The project is
        // taken from the controller's module.
        val controllerInfo = controller?.let { c ->
          getSymbolInfo(c.module.project, c.getFile(), c.getRClass())
        }
        return RailsViewInfo(relativePath, isPartial, isLayout, controllerInfo)
      }
    }
  }
}
