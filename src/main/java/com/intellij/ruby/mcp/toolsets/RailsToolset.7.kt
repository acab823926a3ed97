package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.microservices.url.UrlPath
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.ruby.mcp.util.RubySymbolInfo
import com.intellij.ruby.mcp.util.filtering.PathFilter
import com.intellij.ruby.mcp.util.filtering.RouteActionsFilter
import com.intellij.ruby.mcp.util.getSymbolInfo
import kotlinx.serialization.Serializable
import org.jetbrains.plugins.ruby.rails.routes.RoutesParser
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer

/**
 * The toolset is referenced only by the MCP server, not by code in this project.
 */
@Suppress("unused")
class RailsToolset : McpToolset {

  /**
   * Rails route path renderer.
   *
   * Path variables are rendered using Rails placeholder syntax (`:name`).
   */
  private val RAILS_ROUTE_RENDERER: UrlPath.PathSegmentRenderer = object : UrlPath.PathSegmentRenderer {
    // A variable with no name renders as a bare ":".
    override fun visitVariable(variable: UrlPath.PathSegment.Variable): String =
      ":${variable.variableName.orEmpty()}"
  }

  /**
   * Collects the Rails route information of the given modules.
   *
   * Within each module, routes are grouped by [UrlPath]; the results are sorted by path.
   */
  private fun collectRouteInfos(
    modules: Array<Module>,
    routePathFilter: PathFilter,
    actionFilter: RouteActionsFilter,
    project: Project,
  ): List<RailsRouteInfo> =
    modules
      .flatMap { module ->
        val parser = RoutesParser.getInstance(module)

        // Grouping happens per module, so a path declared in two modules yields two entries, which
        // the final sort by path places next to each other.
        parser.routes.flatMap { (_, routes) -> routes }
          .groupBy { it.path }
          .mapNotNull { (path, routes) ->
            if (path == null) {
              // Routes without a parsed path cannot be rendered and are dropped.
              return@mapNotNull null
            }

            // A variable segment named id renders as ":id", so a path like users/{id} is reported
            // with a leading slash as "/users/:id".
            val pathPresentation = "/${path.getPresentation(RAILS_ROUTE_RENDERER)}"
            // Filtering on the rendered path before resolving navigation targets skips that
            // resolution for excluded paths.
            if (!routePathFilter.apply(pathPresentation)) {
              return@mapNotNull null
            }

            val actions = routes
              .flatMap { railsRoute ->
                railsRoute.getNavigationTargets(project, null).mapNotNull { navigationTarget ->
                  val container = navigationTarget as? RContainer ?: return@mapNotNull null

                  val containingVirtualFile = container.containingFile.virtualFile
                  val symbol =
                    getSymbolInfo(project, containingVirtualFile, container as RElementWithFQN) ?: return@mapNotNull null

                  // An unrecognized verb gives a null method, but the action is still kept for the
                  // route.
                  val httpMethod = HTTPMethod.fromString(railsRoute.verb)
                  RailsRouteAction(symbol, httpMethod)
                }
              }

            // The filter sees the whole action list for the path, so the path is kept or dropped
            // with all its actions. An empty list is passed too.
            if (!actionFilter.apply(actions)) {
              return@mapNotNull null
            }

            RailsRouteInfo(pathPresentation, actions)
          }
      }
      .sortedBy { it.path }

  /**
   * Represents a controller action target for a Rails route.
   *
   * This structure connects:
   * - an HTTP method
   * - a concrete action method
   *
   * @property action Symbol information for the controller action method.
   * @property httpMethod HTTP method used for this route (e.g., GET, POST), or null if unknown.
   */
  @Serializable
  data class RailsRouteAction(
    val action: RubySymbolInfo,
    val httpMethod: HTTPMethod?,
  )

  /**
   * Represents all actions bound to a single route path.
   *
   * @property path Rails-style route path.
   * @property actions Actions bound to the [path].
   */
  @Serializable
  data class RailsRouteInfo(
    val path: String,
    val actions: List<RailsRouteAction>,
  )

  /**
   * HTTP methods supported by Rails routing configuration.
   */
  @Serializable
  enum class HTTPMethod {
    GET,
    HEAD,
    POST,
    PUT,
    DELETE,
    CONNECT,
    OPTIONS,
    TRACE,
    PATCH;

    companion object {
      /**
       * Maps a route verb string to an [HTTPMethod], or returns null if it is not recognized.
       */
      fun fromString(string: String?): HTTPMethod? {
        // Matching is exact and case-sensitive, so "get" or a null verb maps to null.
        return when (string) {
          "GET" -> GET
          "POST" -> POST
          "PUT" -> PUT
          "DELETE" -> DELETE
          "PATCH" -> PATCH
          "OPTIONS" -> OPTIONS
          "CONNECT" -> CONNECT
          "HEAD" -> HEAD
          "TRACE" -> TRACE
          else -> null
        }
      }
    }
  }

  @Serializable
  class RailsControllerInfo(
    @property:McpDescription(description = "Symbol information for the Rails controller class, including its fully qualified name and location in source code.")
    val controller: RubySymbolInfo,
    @property:McpDescription(description = "true if the controller is abstract; otherwise false")
    val isAbstract: Boolean,
    @property:McpDescription(description = "File system paths (relative to the project root) of non-partial view files (e.g., index.html.erb, show.json.jbuilder) that this controller renders.")
    val managedViews: List<String>,
    @property:McpDescription(description = "File system paths (relative to the project root) of partial view files (e.g., _form.html.erb, _user.html.erb) that are scoped to this controller and can be rendered from its views or actions.")
    val managedPartialViews: List<String>,
    @property:McpDescription(description = "File system paths (relative to the project root) of layout files that this controller renders.")
    val managedLayouts: List<String>,
    @property:McpDescription(description = "Symbol information for the Rails model that this controller corresponds to. Null if no such model could be determined.")
    val model: RubySymbolInfo?,
  )
}
