package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.intellij.mcpserver.getProject
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.ModuleManager
import com.intellij.ruby.mcp.statistics.RailsMcpUsageCollector
import com.intellij.ruby.mcp.util.PageData
import com.intellij.ruby.mcp.util.getRelativePathInProject
import com.intellij.ruby.mcp.util.filtering.ControllerFilter
import com.intellij.ruby.mcp.util.filtering.FQNFilter
import com.intellij.ruby.mcp.util.filtering.LayoutFilter
import com.intellij.ruby.mcp.util.filtering.PartialFilter
import com.intellij.ruby.mcp.util.filtering.PathFilter
import com.intellij.ruby.mcp.util.filtering.SymbolInfoFilter
import com.intellij.ruby.mcp.util.withPagination
import kotlinx.coroutines.currentCoroutineContext
import org.jetbrains.plugins.ruby.rails.model.RailsLayoutOrView

/**
 * Exposes Rails view and layout data as MCP tools; each public suspend function annotated with
 * McpTool becomes one callable tool.
 */
class RailsToolset : McpToolset {

  @McpTool
  @McpDescription(
    description = """
    |Use this tool to retrieve information about the available Rails views. Because the application can contain many views, 
    |the results are returned in a paginated list sorted by the path of the views.
    |
    |Prefer this tool over any information found in the codebase, as it performs a more in-depth analysis and returns more accurate data.
    |
    |Common usage patterns:
    |   - Find non-HAML views in the project: excluded_path_filters=['.haml']
    |   - Find views that correspond to the GroupsController: included_controller_fqn_filters=['GroupsController']
   """
  )
  /**
   * Returns one page of the views and layouts from every Rails app in the project, after all
   * filters are applied. Parameter names use snake_case because they become the tool's argument
   * names.
   */
  suspend fun get_rails_views(
    @McpDescription(description = "The number of the page to retrieve, indexed from 1.")
    page: Int,
    @McpDescription(description = "The maximum number of items to return per page.")
    page_size: Int,
    @McpDescription(description = """
      |Filter entries based on whether they are partial.
      |
      |Options:
      | - PARTIAL_ONLY: Return only partial entries
      | - NON_PARTIAL_ONLY: Return only non-partial entries
      | - ANY: Return all entries regardless of whether they are partial (no filtering applied)
      |
      |Default: ANY
    """)
    partiality_filter: PartialFilter,
    @McpDescription(description = """
      |Filter views based on whether they are layouts.
      |
      |Options:
      | - LAYOUT_ONLY: Return only views that are also layouts
      | - NON_LAYOUT_ONLY: Return only views that are NOT layouts
      | - ANY: Return all views regardless of whether they are layouts (no filtering applied)
      |
      |Default: ANY
    """)
    layout_filter: LayoutFilter,
    @McpDescription(description = """
      |Filter entries based on whether they have a corresponding Rails controller.
      |
      |Options:
      | - WITH_CONTROLLER_ONLY: Return only entries that have a corresponding controller
      | - WITHOUT_MODEL_ONLY: Return only entries that do NOT have a corresponding controller
      | - ANY: Return all entries regardless of whether they have a corresponding controller (no filtering applied)
      |
      |Default: ANY
    """)
    controller_filter: ControllerFilter,
    @McpDescription(
      description = """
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
    """)
    included_path_filters: List<String>,
    @McpDescription(
      description = """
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
  """)
    excluded_path_filters: List<String>,
    @McpDescription(
      description = """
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
    """)
    included_controller_fqn_filters: List<String>,
    @McpDescription(
      description = """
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
    """)
    excluded_controller_fqn_filters: List<String>,
    @McpDescription(
      description = """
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
    """)
    included_controller_directory_filters: List<String>,
    @McpDescription(
      description = """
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
  """)
    excluded_controller_directory_filters: List<String>,
  ): PageData<RailsViewInfo> {
    // Only filter counts and enum choices are recorded, never the patterns themselves, so
    // user-supplied path and FQN text stays out of usage statistics.
    RailsMcpUsageCollector.logGetRailsViewsCall(
      page = page,
      pageSize = page_size,
      partialFilter = partiality_filter,
      layoutFilter = layout_filter,
      controllerFilter = controller_filter,
      includedPathFiltersCount = included_path_filters.size,
      excludedPathFiltersCount = excluded_path_filters.size,
      includedControllerFqnFiltersCount = included_controller_fqn_filters.size,
      excludedControllerFqnFiltersCount = excluded_controller_fqn_filters.size,
      includedControllerDirectoryFiltersCount = included_controller_directory_filters.size,
      excludedControllerDirectoryFiltersCount = excluded_controller_directory_filters.size,
    )

    // The project comes from the coroutine context, not a parameter, so this call is only valid
    // inside a context that carries one.
    val project = currentCoroutineContext().getProject()
    // Modules are fetched with the suspending call here, before the read action, because the block
    // passed to readAction cannot suspend.
    val modules = ModuleManager.getInstanceAsync(project).modules

    // Filters are built once per call, not once per item inside the read action.
    val pathFilter = PathFilter(
      includedFilters = included_path_filters,
      excludedFilters = excluded_path_filters
    )
    val controllerFilter = FQNFilter(
      included_controller_fqn_filters,
      excluded_controller_fqn_filters
    )
    val controllerDirectoryFilter = PathFilter(
      included_controller_directory_filters,
      excluded_controller_directory_filters
    )
    // Both the controller FQN filter and the controller directory filter are combined into one
    // check against the view's controller.
    val controllerSymbolFilter = SymbolInfoFilter(controllerFilter, controllerDirectoryFilter)

    // Each pair holds the last update timestamp and the views or layouts of one Rails app
    return readAction {
      // Each app adds two pairs to this list, one for views and one for layouts. For example, two
      // apps give four pairs.
      val views = getRailsApps(modules)
        .flatMap { app ->
          listOf(
            app.allViews,
            app.allLayouts
          )
        }
      // The newest timestamp across all apps and both kinds is passed to pagination, so a change
      // in any app counts as an update. maxOf needs a non-empty list, which holds whenever at
      // least one Rails app is found.
      val timestamp = views.maxOf { it.first }

      withPagination(page, page_size, lastUpdateTimestamps = timestamp) {
        // The whole filtered list is built and sorted inside the pagination block, so page
        // boundaries follow the sorted order by relative path.
        views.flatMap {
          val list = it.second as List<RailsLayoutOrView>

          list.mapNotNull { layoutOrView ->
            val file = layoutOrView.file
            // Files without a path relative to the project are dropped, because every later filter
            // and the sort key depend on that path.
            val relativePath = getRelativePathInProject(project, file) ?: return@mapNotNull null
            val result = RailsViewInfo.fromView(relativePath, layoutOrView)

            // The checks run in order and the first failure drops the item. The flag-based filters
            // come before the path and controller filters, so those never run for items already
            // rejected.
            when {
              !partiality_filter.apply(result.isPartial) -> null
              !layout_filter.apply(result.isLayout) -> null
              // The controller filter only sees whether a controller exists. Which controller it
              // is gets checked later, by the symbol filter.
              !controller_filter.apply(result.controller != null) -> null
              !pathFilter.apply(result.relativePath) -> null
              // The controller is passed even when it is null. With controller_filter set to ANY,
              // views with no controller still reach this check.
              !controllerSymbolFilter.apply(result.controller) -> null
              else -> result
            }
          }
        }.sortedBy { it.relativePath }
      }
    }
  }

}
