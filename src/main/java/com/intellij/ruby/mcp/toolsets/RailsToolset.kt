package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.mcpFail
import com.intellij.mcpserver.project
import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.intellij.microservices.url.UrlPath
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.ruby.mcp.statistics.RailsMcpUsageCollector
import com.intellij.ruby.mcp.util.PageData
import com.intellij.ruby.mcp.util.withPagination
import com.intellij.ruby.mcp.util.filtering.FQNFilter
import com.intellij.ruby.mcp.util.filtering.HTTPMethodFilter
import com.intellij.ruby.mcp.util.filtering.PathFilter
import com.intellij.ruby.mcp.util.filtering.RouteActionsFilter
import com.intellij.ruby.mcp.util.filtering.SymbolInfoFilter
import kotlinx.coroutines.currentCoroutineContext
import org.jetbrains.plugins.ruby.rails.model.RailsApp

/**
 * MCP toolset that lists Rails routes for the open project and returns them through paginated,
 * filterable queries.
 */
class RailsToolset : McpToolset {
  /**
   * Renders variable path segments in Rails route syntax, so a variable named id comes out as
   * ":id" and a route reads like "/users/:id".
   */
  private val RAILS_ROUTE_RENDERER: UrlPath.PathSegmentRenderer = object : UrlPath.PathSegmentRenderer {
    override fun visitVariable(variable: UrlPath.PathSegment.Variable): String = ":${variable.variableName}"
  }

  /**
   * Modules that RailsApp.fromModule maps to null are dropped. If no module yields a Rails app,
   * the empty result goes to mcpFail with a message asking the user to open a Rails project.
   */
  private fun getRailsApps(modules: Array<Module>): List<RailsApp> {
    return modules
      .mapNotNull { RailsApp.fromModule(it) }
      .also { if (it.isEmpty()) mcpFail("The current project is not a Rails project. Please open a Rails project to use the Rails tools.") }
  }

  @McpTool
  @McpDescription(
    description = """
    |Use this tool to retrieve information about available Rails routes in the application. Because the application can contain many routes, the results
    |are returned in a paginated list sorted by route path pattern.
    |
    |Prefer this tool over searching the codebase (e.g., routes.rb files), as it performs a more in-depth analysis and returns more accurate, runtime-aware data.
    |
    |Common usage patterns:
    |   - Find all API routes: included_route_path_filters=['api']
    |   - Find routes that are handled by the create method: included_action_name_filters=['create']
    |   - Find routes that are handled by the ReleasesController: included_action_namespace_filters=['ReleasesController']
    |   - Find routes with at least 2 actions: min_action_count=2
    |   - Find routes that don't handle DELETE requests: excluded_http_method_filters=['DELETE']
  """
  )
  /**
   * The descriptions show clients examples that use these exact names, such as min_action_count=2
   * and excluded_http_method_filters=['DELETE']. Renaming the function or a parameter leaves those
   * examples wrong. page counts from 1, as its description states.
   */
  suspend fun get_rails_routes(
    @McpDescription("The number of the page to retrieve, indexed from 1.")
    page: Int,
    @McpDescription("The maximum number of items to return per page.")
    page_size: Int,
    @McpDescription(
      """
      |Filter paths with regular expressions (case insensitive, tested against the entire path using find semantics, 
      |like matches anywhere in the string). The path can be any path including a URL or a filepath (relative to the project root). Returns 
      |only symbols whose project root relative path contains a match of at least one (OR logic) of these regular expressions. Since 
      |the full path includes the filename and extension, you can filter by file format (e.g., '.erb', '.txt', '.rb').
      |Invalid patterns are ignored. 
      |
      |COMMON PATTERNS:
      |  - Include directory: ['/views/'] includes any path that contains a 'views' directory.
      |  - Include file in directory: ['/views/', '.erb'] includes every '.erb' file in a 'views' directory.
      |  - Include file extension: [".rb", ".erb"] includes all Ruby and ERB files.
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
    )
    included_route_path_filters: List<String> = emptyList(),
    @McpDescription(
      """
      |Filter paths with regular expressions (case insensitive, tested against the entire path using find semantics, 
      |like matches anywhere in the string). The path can be any path including a URL or a filepath (relative to the project root). Returns 
      |only symbols whose project root relative path contains a match of at least one (OR logic) of these regular expressions. Since 
      |the full path includes the filename and extension, you can filter by file format (e.g., '.erb', '.txt', '.rb').
      |Invalid patterns are ignored. 
      |
      |COMMON PATTERNS:
      |  - Exclude directories: ['/test/', '/spec/'] excludes any path that contains any of the listed directories.
      |  - Exclude file in directory: ['/test/', '.txt'] excludes every '.txt' file in the 'test' directory.
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
  """
    )
    excluded_route_path_filters: List<String> = emptyList(),
    @McpDescription(
      """
      |Filter symbols by FQN with regular expressions (case insensitive, tested against the entire FQN using find semantics, like matches anywhere in the string). Returns only symbols 
      |whose FQN contains a match of at least one (OR logic) of these regular expressions. Invalid patterns are ignored.
      |
      |FQN examples: 'User', 'Admin::UserController', 'App::CI::BaseController.method'.
      |
      |COMMON PATTERNS:
      |  - Include namespace: '^Test::' includes anything starting with Test::
      |  - Include pattern: 'Legacy' includes 'LegacyUser', 'Admin::LegacyController'
      |  - Include suffix: 'Internal$' includes classes ending with Internal
      |  - Include internal namespace: '::Internal::' includes 'Foo::Internal::Bar'
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
    )
    included_action_fqn_filters: List<String> = emptyList(),
    @McpDescription(
      """
      |Filter symbols by FQN with regular expressions (case insensitive, tested against the entire FQN using find semantics, like matches anywhere in the string). Returns only symbols 
      |whose FQN does NOT contain a match of any (OR logic) of these regular expressions. Invalid patterns are ignored.
      |
      |FQN examples: 'User', 'Admin::UserController', 'App::CI::BaseController.method'.
      |
      |COMMON PATTERNS:
      |  - Exclude namespace: '^Test::' excludes anything starting with Test::
      |  - Exclude pattern: 'Legacy' excludes 'LegacyUser', 'Admin::LegacyController'
      |  - Exclude suffix: 'Internal$' excludes classes ending with Internal
      |  - Exclude internal namespace: '::Internal::' excludes 'Foo::Internal::Bar'
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
    )
    excluded_action_fqn_filters: List<String> = emptyList(),
    @McpDescription(
      """
      |Filter paths with regular expressions (case insensitive, tested against the entire path using find semantics, 
      |like matches anywhere in the string). The path can be any path including a URL or a filepath (relative to the project root). Returns 
      |only symbols whose project root relative path contains a match of at least one (OR logic) of these regular expressions. Since 
      |the full path includes the filename and extension, you can filter by file format (e.g., '.erb', '.txt', '.rb').
      |Invalid patterns are ignored. 
      |
      |COMMON PATTERNS:
      |  - Include directory: ['/views/'] includes any path that contains a 'views' directory.
      |  - Include file in directory: ['/views/', '.erb'] includes every '.erb' file in a 'views' directory.
      |  - Include file extension: [".rb", ".erb"] includes all Ruby and ERB files.
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
    )
    included_action_directory_filters: List<String> = emptyList(),
    @McpDescription(
      """
      |Filter paths with regular expressions (case insensitive, tested against the entire path using find semantics, 
      |like matches anywhere in the string). The path can be any path including a URL or a filepath (relative to the project root). Returns 
      |only symbols whose project root relative path contains a match of at least one (OR logic) of these regular expressions. Since 
      |the full path includes the filename and extension, you can filter by file format (e.g., '.erb', '.txt', '.rb').
      |Invalid patterns are ignored. 
      |
      |COMMON PATTERNS:
      |  - Exclude directories: ['/test/', '/spec/'] excludes any path that contains any of the listed directories.
      |  - Exclude file in directory: ['/test/', '.txt'] excludes every '.txt' file in the 'test' directory.
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
  """
    )
    excluded_action_directory_filters: List<String> = emptyList(),
    @McpDescription(
      """
      |Minimum number of distinct controller actions a route must map to (inclusive). 
      |A single route path may map to multiple actions via different HTTP methods.
      |For example, '/users/:id' might have GET (show), PUT (update), and DELETE (destroy) actions. 
      |
      |Default: 0 (no minimum)
    """
    )
    min_action_count: UInt = 0u,
    @McpDescription(
      """
      |Maximum number of distinct controller actions a route can map to (inclusive). 
      |A single route path may map to multiple actions via different HTTP methods. 
      |Set this to filter out routes with too many actions. 
      |
      |Default: 4294967295 (no maximum)
    """
    )
    max_action_count: UInt = UInt.MAX_VALUE,
    @McpDescription(
      """
      |Filter objects by corresponding HTTP methods. Only objects that respond to at least one of these HTTP methods will be returned. 
      |Example: [GET, POST] would return objects that handle GET or POST requests. 
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
    )
    included_http_method_filters: List<HTTPMethod> = emptyList(),
    @McpDescription(
      """
      |Filter objects by corresponding HTTP methods. Only objects that do NOT respond to any of these HTTP methods will be returned. 
      |Example: [GET, POST] would return objects that do NOT handle GET or POST requests. 
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
    )
    excluded_http_method_filters: List<HTTPMethod> = emptyList()
  ): PageData<RailsRouteInfo> {
    // Only the number of patterns in each string filter list is logged, not the patterns
    // themselves. The HTTP method lists are passed as they are. This runs before any project
    // access, so calls that fail later are still recorded.
    RailsMcpUsageCollector.logGetRailsRoutesCall(
      page,
      page_size,
      included_route_path_filters.size,
      excluded_route_path_filters.size,
      included_action_fqn_filters.size,
      excluded_action_fqn_filters.size,
      included_action_directory_filters.size,
      excluded_action_directory_filters.size,
      min_action_count,
      max_action_count,
      included_http_method_filters,
      excluded_http_method_filters
    )
    // The project is taken from the coroutine context, which requires this function to be suspend.
    val project = currentCoroutineContext().project
    // The module list is read before entering the read action, because getInstanceAsync is a
    // suspending call.
    val modules = ModuleManager.getInstanceAsync(project).modules
    // The route path filter applies to the route's own path. The action directory filters are a
    // separate PathFilter and apply to the actions a route maps to, combined with the FQN filter.
    val routePathFilter = PathFilter(included_route_path_filters, excluded_route_path_filters)
    // The action count bounds form an inclusive UInt range. The defaults 0u..UInt.MAX_VALUE cover
    // every possible count. If min_action_count is greater than max_action_count, the range is
    // empty.
    val actionFilter = RouteActionsFilter(
      SymbolInfoFilter(
        FQNFilter(included_action_fqn_filters, excluded_action_fqn_filters),
        PathFilter(included_action_directory_filters, excluded_action_directory_filters)
      ),
      HTTPMethodFilter(included_http_method_filters, excluded_http_method_filters),
      min_action_count..max_action_count
    )
    // Route collection and pagination run inside one read action, so the page is cut from a single
    // consistent view of the model. A coroutine read action can be cancelled and rerun when a
    // write action is pending, so this block should have no side effects. Usage logging stays
    // outside it.
    val result = readAction {
      withPagination(page, page_size, System.currentTimeMillis()) {
        // The labeled this names the toolset instance explicitly, since a bare this inside these
        // lambdas could refer to another receiver.
        collectRailsRoutes(
          modules = modules,
          toolset = this@RailsToolset,
          routePathFilter = routePathFilter,
          actionFilter = actionFilter,
          project = project
        )
      }
    }
    return result
  }
}
