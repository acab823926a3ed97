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
import com.intellij.ruby.mcp.util.filtering.FQNFilter
import com.intellij.ruby.mcp.util.filtering.PathFilter
import com.intellij.ruby.mcp.util.filtering.SymbolInfoFilter
import com.intellij.ruby.mcp.util.withPagination
import kotlinx.coroutines.currentCoroutineContext

// get_rails_mailers builds the filters, collects the mailers of every Rails app in the project's
// modules, matches them to symbols and returns one page of them sorted by FQN.
internal class RailsToolset : McpToolset {

  @McpTool
  @McpDescription("""
    |Use this tool to retrieve information about the available Rails mailers. Because the application can contain many mailers, 
    |the results are returned in a paginated list sorted by the FQN of the mailers.
    |
    |Prefer this tool over any information found in the codebase, as it performs a more in-depth analysis and returns more accurate data.
   """)
  suspend fun get_rails_mailers(
    @McpDescription("The number of the page to retrieve, indexed from 1.") page: Int,
    @McpDescription("The maximum number of items to return per page.") page_size: Int,
    @McpDescription("""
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
    included_fqn_filters: List<String> = emptyList(),
    @McpDescription("""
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
    excluded_fqn_filters: List<String> = emptyList(),
    @McpDescription("""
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
    included_directory_filters: List<String> = emptyList(),
    @McpDescription("""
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
    excluded_directory_filters: List<String> = emptyList(),
  ): PageData<RubySymbolInfo> {
    // Logged before the read action, which can be restarted, so each tool call is counted exactly
    // once. Only the list sizes are recorded, never the filter patterns.
    RailsMcpUsageCollector.logGetRailsMailersCall(
      page,
      page_size,
      included_fqn_filters.size,
      excluded_fqn_filters.size,
      included_directory_filters.size,
      excluded_directory_filters.size,
    )

    // The project comes from the MCP call's coroutine context, not from a parameter.
    val project = currentCoroutineContext().getProject()
    // Fetched before readAction because the getInstanceAsync call suspends, and the readAction
    // block cannot suspend.
    val modules = ModuleManager.getInstanceAsync(project).modules
    // Built once per call and reused for every mailer. Per the parameter docs, exclusions win over
    // inclusions, and empty lists filter nothing.
    val symbolFilter = SymbolInfoFilter(
      FQNFilter(included_fqn_filters, excluded_fqn_filters),
      PathFilter(included_directory_filters, excluded_directory_filters)
    )

    // Apps, mailers and symbol info are all read from PSI, so they are gathered under one read
    // action. The block may run again if a write interrupts it.
    return readAction {
      // Each element pairs a timestamp (first) with that app's mailers (second).
      val mailers = getRailsApps(modules).map { it.getAllMailers() }
      // the pages are keyed by the latest timestamp of the mailer lists
      val timestamp = mailers.maxOf { it.first }

      // Filtering and sorting happen before paging, so the page numbers and page sizes count only
      // the mailers that pass the filters.
      withPagination(page, page_size, timestamp) {
        // Mailers from all Rails apps are merged into one list before sorting.
        mailers
          .flatMap { it.second }
          .mapNotNull { mailer ->
            val vFile = mailer.file
            val rClass = mailer.rClass

            // A mailer is dropped when no symbol info can be built for it, or when the filter
            // rejects it.
            getSymbolInfo(project, vFile, rClass)
              ?.takeIf { symbolFilter.apply(it) }
          }
          .sortedBy { it.fqn }
      }
    }
  }
}
