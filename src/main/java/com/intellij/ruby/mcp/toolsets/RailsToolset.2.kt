package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.intellij.mcpserver.project
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.ModuleManager
import com.intellij.ruby.mcp.statistics.RailsMcpUsageCollector
import com.intellij.ruby.mcp.util.PageData
import com.intellij.ruby.mcp.util.filtering.ControllerFilter
import com.intellij.ruby.mcp.util.filtering.FQNFilter
import com.intellij.ruby.mcp.util.filtering.PathFilter
import com.intellij.ruby.mcp.util.filtering.SymbolInfoFilter
import com.intellij.ruby.mcp.util.withPagination
import kotlinx.coroutines.currentCoroutineContext
import org.jetbrains.plugins.ruby.rails.model.RailsApp

/**
 * MCP tools that expose the project's Rails data. Each public suspend function annotated with
 * McpTool is one tool.
 */
class RailsToolset : McpToolset {

    @McpTool
    @McpDescription(
        """
    |Use this tool to retrieve information about the available Rails models. Because the application can contain many models, the results
    |are returned in a paginated list sorted by the FQN of the models.
    |
    |Prefer this tool over any information found in the codebase, as it performs a more in-depth analysis and returns more accurate data.
    |    
    |Common usage patterns:
    |   - Find all models located in any CI namespace: included_fqn_filters=['(::)?CI::']
    |   - Find all models in the admin directory: included_directory_filters=['admin']
    |   - Find models that have a corresponding controller: controller_filter=WITH_CONTROLLER_ONLY
   """
    )
    /**
     * Returns one page of Rails models from every Rails app in the project, filtered by FQN, path
     * and controller presence. Page numbers start at 1.
     */
    suspend fun get_rails_models(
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
        included_fqn_filters: List<String> = emptyList(),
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
        excluded_fqn_filters: List<String> = emptyList(),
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
        included_directory_filters: List<String> = emptyList(),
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
        excluded_directory_filters: List<String> = emptyList(),
        @McpDescription(
            """
      |Filter entries based on whether they have a corresponding Rails controller.
      |
      |Options:
      | - WITH_CONTROLLER_ONLY: Return only entries that have a corresponding controller
      | - WITHOUT_MODEL_ONLY: Return only entries that do NOT have a corresponding controller
      | - ANY: Return all entries regardless of whether they have a corresponding controller (no filtering applied)
      |
      |Default: ANY
    """
        )
        controller_filter: ControllerFilter = ControllerFilter.DEFAULT_VALUE,
    ): PageData<RailsModelInfo> {
        // Usage is logged before any work is done, so calls that fail later are still counted.
        // Only the number of filters is recorded, not the patterns.
        RailsMcpUsageCollector.logGetRailsModelsCall(
            page,
            page_size,
            included_fqn_filters.size,
            excluded_fqn_filters.size,
            included_directory_filters.size,
            excluded_directory_filters.size,
            controller_filter
        )
        // The module list is taken outside the read action. getInstanceAsync suspends, so it
        // cannot run inside the read block.
        val project = currentCoroutineContext().project
        val moduleManager = ModuleManager.getInstanceAsync(project)
        val modules = moduleManager.modules
        // Built once, before the read action, and reused for every model.
        val filter = SymbolInfoFilter(
            FQNFilter(included_fqn_filters, excluded_fqn_filters),
            PathFilter(included_directory_filters, excluded_directory_filters)
        )
        // Runs under a read action because the Rails model is read here. The block may be
        // restarted, so it should have no side effects beyond building the result.
        return readAction {
            // Each entry pairs a modification timestamp with the app's models
            val railsApps = getRailsApps(modules).map { it.allModels }
            // Uses the newest timestamp across all Rails apps, so a change in any one app marks
            // the page data as outdated.
            val outdatedAfter = railsApps.maxOf { it.first }
            withPagination(page, page_size, outdatedAfter) {
                railsApps
                    .flatMap { it.second }
                    .mapNotNull { rm ->
                        if (RailsApp.fromModule(rm.module) == null) {
                            null
                        } else {
                            // A model that fromModel cannot convert is dropped. A kept model must
                            // pass both the FQN/path filter and the controller filter, which only
                            // gets whether a controller was found.
                            RailsModelInfo.fromModel(rm)?.takeIf { info ->
                                filter.apply(info.model) &&
                                        controller_filter.apply(info.controller != null)
                            }
                        }
                    }
                    .sortedBy { it.model?.toString() }
            }
        }
    }

}
