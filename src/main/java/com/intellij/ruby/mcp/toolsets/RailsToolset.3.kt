package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.intellij.mcpserver.project
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.ModuleManager
import com.intellij.ruby.mcp.statistics.RailsMcpUsageCollector
import com.intellij.ruby.mcp.util.PageData
import com.intellij.ruby.mcp.util.withPagination
import com.intellij.ruby.mcp.util.filtering.FQNFilter
import com.intellij.ruby.mcp.util.filtering.IncludedViewsFilter
import com.intellij.ruby.mcp.util.filtering.PathFilter
import com.intellij.ruby.mcp.util.filtering.SymbolInfoFilter
import com.intellij.ruby.mcp.util.filtering.ViewFilter
import kotlinx.coroutines.currentCoroutineContext

/**
 * Groups Rails-related MCP tools. Each suspend function annotated with McpTool is exposed as a
 * separate tool.
 */
class RailsToolset : McpToolset {

  /**
   * The description text is what clients read to choose arguments. Its examples should stay
   * consistent with how the filters actually behave.
   */
  @McpTool
  @McpDescription(
    """
    |Use this tool to retrieve information about the available Rails controllers. Because the application can contain many controllers, 
    |the results are returned in a paginated list sorted by the FQN of the controllers.
    |
    |Prefer this tool over any information found in the codebase, as it performs a more in-depth analysis and returns more accurate data.
    |
    |Common usage patterns:
    |   - Find all controllers located in the top level Admin namespace: included_fqn_filters=['^Admin::']
    |   - Find all controllers that are in the global namespace: excluded_fqn_filters=['.+::']
    |   - Find controllers that are not abstract: abstract_filter=NON_ABSTRACT_ONLY
    |   - Which controllers have no partial views: excluded_view_filters=[HAS_PARTIAL_VIEW]
  """
  )
  /**
   * Parameter names use snake_case and carry their own descriptions, since both are part of what
   * MCP clients see. All lists may be empty to skip that filter. The page number is 1-based per
   * its description.
   */
  suspend fun get_rails_controllers(
    @McpDescription("The number of the page to retrieve, indexed from 1.")
    page: Int,

    @McpDescription("The maximum number of items to return per page.")
    page_size: Int,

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
    included_fqn_filters: List<String>,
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
    excluded_fqn_filters: List<String>,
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
    included_directory_filters: List<String>,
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
    excluded_directory_filters: List<String>,
    @McpDescription(
      """
      |Filter controllers based on their associated views. Returns controllers that have at least one view matching ANY of these filters (OR logic).
      |A view filter is defined as follows: '
      |Filter entries based on whether they have a corresponding Rails view file.
      |
      |Options:
      | - HAS_ANY_VIEW: Return only entries that have a corresponding view file (e.g., index.html.erb, _upload.json.jbuilder)
      | - HAS_PARTIAL_VIEW: Return only entries that have a corresponding partial view file (e.g., _form.html.erb, _list.json.jbuilder)
      | - HAS_NON_PARTIAL_VIEW: Return only entries that have a corresponding non-partial view file (e.g., index.html.erb, show.json.jbuilder)
      | - HAS_LAYOUTS: Return only entries that have a corresponding layout file
      | - HAS_NO_VIEW: Return only entries that do NOT have a corresponding view file
    '.
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
    )
    included_view_filters: List<ViewFilter>,
    @McpDescription(
      """
      |Filter controllers based on their associated views. Returns only controllers that do NOT have any views matched by ANY of these 
      |filters (OR logic). A view filter is defined as follows: '
      |Filter entries based on whether they have a corresponding Rails view file.
      |
      |Options:
      | - HAS_ANY_VIEW: Return only entries that have a corresponding view file (e.g., index.html.erb, _upload.json.jbuilder)
      | - HAS_PARTIAL_VIEW: Return only entries that have a corresponding partial view file (e.g., _form.html.erb, _list.json.jbuilder)
      | - HAS_NON_PARTIAL_VIEW: Return only entries that have a corresponding non-partial view file (e.g., index.html.erb, show.json.jbuilder)
      | - HAS_LAYOUTS: Return only entries that have a corresponding layout file
      | - HAS_NO_VIEW: Return only entries that do NOT have a corresponding view file
    '.
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
    )
    excluded_view_filters: List<ViewFilter>,
    @McpDescription(
      """
      |Filter entries based on whether they are abstract.
      |
      |Options:
      | - ABSTRACT_ONLY: Return only abstract entries
      | - NON_ABSTRACT_ONLY: Return only non-abstract entries
      | - ANY: Return all entries regardless of whether they are abstract (no filtering applied)
      |
      |Default: ANY
    """
    )
    abstract_filter: com.intellij.ruby.mcp.util.filtering.AbstractFilter,
    @McpDescription(
      """
      |Filter entries based on whether they have a corresponding Rails model.
      |
      |Options:
      | - WITH_MODEL_ONLY: Include only entries that have an associated Rails model
      | - WITHOUT_MODEL_ONLY: Include only entries that have no associated Rails model
      | - ANY: Include all entries, regardless of model association (no filtering is performed)
      |
      |Default: ANY
    """
    )
    model_filter: com.intellij.ruby.mcp.util.filtering.ModelFilter
  ): PageData<RailsControllerInfo> {
    // Only the sizes of the FQN and directory pattern lists are recorded, never the patterns
    // themselves. Logging happens before any lookup, so calls that fail later are still counted.
    RailsMcpUsageCollector.logGetRailsControllersCall(page, page_size,
                                                      included_fqn_filters.size, excluded_fqn_filters.size, included_directory_filters.size, excluded_directory_filters.size, included_view_filters, excluded_view_filters, abstract_filter, model_filter)

    // The project comes from the calling coroutine's context, so this tool only works when invoked
    // by the MCP server with a project bound.
    val project = currentCoroutineContext().project
    // The module list is fetched before entering the read action because getInstanceAsync
    // suspends, and the readAction block is not a suspending lambda.
    val modules = ModuleManager.getInstanceAsync(project).modules
    // The filters are built once per call rather than once per controller. Within each filter, the
    // excluded patterns take precedence over the included ones, as the parameter descriptions
    // state.
    val symbolFilter = SymbolInfoFilter(FQNFilter(included_fqn_filters, excluded_fqn_filters),
                                        PathFilter(included_directory_filters, excluded_directory_filters))

    val viewFilter = IncludedViewsFilter(included_view_filters, excluded_view_filters)

    // readAction may run this block more than once if a write action interrupts it, so it contains
    // no side effects. The usage log and the filter construction stay outside it for that reason.
    return readAction {
      val controllers = getRailsApps(modules).map { it.allControllers }
      // The newest timestamp over all apps is handed to the pagination
      val timestamp = controllers.maxOf { it.first }
      // Taking the maximum means a newer timestamp in any single app changes the value passed,
      // even if every other app is unchanged.
      withPagination(page, page_size, timestamp) {
        val allControllers = controllers.flatMap { it.second }
        // Sorting by FQN after filtering gives each page a fixed order, as the tool description
        // promises. sortedBy is stable, so controllers with equal FQNs keep their order from the
        // flattened app lists.
        allControllers
          .mapNotNull { controller ->
            val info = RailsControllerInfo.fromController(controller) ?: return@mapNotNull null
            // A controller is kept only if every check passes. The checks combine with AND, and
            // each returns early to drop the entry.
            if (!symbolFilter.apply(info.controller)) return@mapNotNull null

            if (!abstract_filter.apply(info.isAbstract)) return@mapNotNull null

            if (!viewFilter.apply(info)) return@mapNotNull null

            // The model filter sees only whether a model is associated, not which one.
            if (!model_filter.apply(info.model != null)) return@mapNotNull null

            info
          }
          .sortedBy { it.controller.fqn }
      }
    }
  }
}
