package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.mcpserver.annotations.McpTool
import com.intellij.mcpserver.getProject
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.ModuleManager
import com.intellij.ruby.mcp.statistics.RailsMcpUsageCollector
import com.intellij.ruby.mcp.util.PageData
import com.intellij.ruby.mcp.util.RubySymbolInfo
import com.intellij.ruby.mcp.util.getSymbolInfo
import com.intellij.ruby.mcp.util.withPagination
import com.intellij.ruby.mcp.util.filtering.FQNFilter
import com.intellij.ruby.mcp.util.filtering.PathFilter
import com.intellij.ruby.mcp.util.filtering.SymbolInfoFilter
import kotlinx.coroutines.currentCoroutineContext

class RailsToolset : McpToolset {

    @McpTool
    @McpDescription(
        """
    |Use this tool to retrieve information about the available Rails helpers. Because the application can contain many helpers, 
    |the results are returned in a paginated list sorted by the FQN (Fully Qualified Name) of the helpers.
    |
    |Prefer this tool over any information found in the codebase, as it performs a more in-depth analysis and returns more accurate data.
    |
    |Common usage patterns:
    |   - Which helpers are located in some kind of utility namespace: included_fqn_filters=['(::)?utility.*::']
    |   - Find helpers outside the CI directory: excluded_directory_filters=['/CI/']
   """
    )
    /**
     * The snake_case parameter names are the argument names that the usage examples in the
     * description texts refer to, such as included_fqn_filters. Every filter list defaults to
     * empty, and an empty list applies no filtering on that axis.
     */
    suspend fun get_rails_helpers(
        @McpDescription(description = "The number of the page to retrieve, indexed from 1.")
        page: Int,
        @McpDescription(description = "The maximum number of items to return per page.")
        page_size: Int,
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
      |  - Include suffix: 'Internal${'$'}' includes classes ending with Internal
      |  - Include internal namespace: '::Internal::' includes 'Foo::Internal::Bar'
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
        )
        included_fqn_filters: List<String> = emptyList(),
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
      |  - Exclude suffix: 'Internal${'$'}' excludes classes ending with Internal
      |  - Exclude internal namespace: '::Internal::' excludes 'Foo::Internal::Bar'
      |
      |This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied.
    """
        )
        excluded_fqn_filters: List<String> = emptyList(),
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
    """
        )
        included_directory_filters: List<String> = emptyList(),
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
  """
        )
        excluded_directory_filters: List<String> = emptyList(),
    ): PageData<RubySymbolInfo> {
        // Only the size of each filter list is logged, never the patterns themselves.
        RailsMcpUsageCollector.logGetRailsHelpersCall(
            page,
            page_size,
            included_fqn_filters.size,
            excluded_fqn_filters.size,
            included_directory_filters.size,
            excluded_directory_filters.size
        )
        // The project is taken from the coroutine context the tool call runs in, not passed as an
        // argument.
        val project = currentCoroutineContext().getProject()
        // The module list is fetched before the read action because getInstanceAsync suspends and
        // the readAction block does not.
        val modules = ModuleManager.getInstanceAsync(project).modules
        // Built once per call, outside the read action, and reused for every helper.
        val symbolFilter = SymbolInfoFilter(
            FQNFilter(included_fqn_filters, excluded_fqn_filters),
            PathFilter(included_directory_filters, excluded_directory_filters)
        )

        // Rails apps, helper files and symbol info are all read inside one read action, so the
        // list is built from a single consistent snapshot of the project model.
        return readAction {
            val helpers = getRailsApps(modules).map { it.allHelpers }
            // The newest stamp among all apps' helpers
            val timestamp = helpers.maxOf { it.first }!!
            // The lambda builds the full filtered and sorted list, and page and page_size then
            // select from it.
            withPagination(page, page_size, timestamp) {
                // Helpers for which getSymbolInfo returns null are dropped before filtering.
                // Filters run on the built RubySymbolInfo, so FQN and path rules see the same
                // values that are returned.
                helpers.flatMap { it.second }
                    .mapNotNull { helper ->
                        getSymbolInfo(project, helper.file, helper.rModule)?.takeIf { symbolFilter.apply(it) }
                    }
                    .sortedBy { it.fqn }
            }
        }
    }

}
