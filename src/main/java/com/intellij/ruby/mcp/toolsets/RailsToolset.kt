/*
 * Exposes MCP tools that list a Rails project's routes, models, controllers, helpers, views and
 * mailers, each as one page of a filtered, sorted list. Each tool logs its parameters, takes the
 * project and module array from the coroutine context, and builds filter objects from its
 * arguments. Then, inside one read action, it passes a timestamp and a list-building lambda to
 * withPagination. The models, controllers, helpers, views and mailers tools ask each RailsApp for
 * a (timestamp, items) pair and use the newest stamp, while routes go through RoutesParser per
 * module and use the current time. The nested serializable classes are the result shapes, filled
 * by companion factories that turn Rails model objects into RubySymbolInfo values and
 * project-relative paths.
 */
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
import com.intellij.ruby.mcp.util.PAGE_NUMBER_DESCRIPTION
import com.intellij.ruby.mcp.util.PAGE_SIZE_DESCRIPTION
import com.intellij.ruby.mcp.util.PageData
import com.intellij.ruby.mcp.util.withPagination
import com.intellij.ruby.mcp.util.filtering.AbstractFilter
import com.intellij.ruby.mcp.util.filtering.FQNFilter
import com.intellij.ruby.mcp.util.filtering.HTTPMethodFilter
import com.intellij.ruby.mcp.util.filtering.ModelFilter
import com.intellij.ruby.mcp.util.filtering.PathFilter
import com.intellij.ruby.mcp.util.filtering.RouteActionsFilter
import com.intellij.ruby.mcp.util.filtering.SymbolInfoFilter
import kotlinx.coroutines.currentCoroutineContext
import org.jetbrains.plugins.ruby.rails.model.RailsApp
import com.intellij.ruby.mcp.util.filtering.ControllerFilter
import com.intellij.ruby.mcp.util.filtering.IncludedViewsFilter
import com.intellij.ruby.mcp.util.filtering.ViewFilter
import com.intellij.ruby.mcp.util.RubySymbolInfo
import com.intellij.ruby.mcp.util.getSymbolInfo
import com.intellij.ruby.mcp.util.getRelativePathInProject
import com.intellij.ruby.mcp.util.filtering.LayoutFilter
import com.intellij.ruby.mcp.util.filtering.PartialFilter
import org.jetbrains.plugins.ruby.rails.model.RailsLayoutOrView
import com.intellij.openapi.project.Project
import kotlinx.serialization.Serializable
import org.jetbrains.plugins.ruby.rails.routes.RoutesParser
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer
import org.jetbrains.plugins.ruby.rails.model.RailsController
import org.jetbrains.plugins.ruby.rails.model.RailsModel
import org.jetbrains.plugins.ruby.rails.model.RailsLayout

/**
 * MCP toolset whose public suspend functions are the tools; the functions share no mutable state,
 * only the route renderer and the private helpers below.
 */
class RailsToolset : McpToolset {
  /**
   * Renders route path variables the Rails way, as a colon plus the variable name, so a variable
   * named id appears as ":id" in paths such as '/users/:id/edit'; only variable segments are
   * overridden here.
   */
  private val RAILS_ROUTE_RENDERER: UrlPath.PathSegmentRenderer = object : UrlPath.PathSegmentRenderer {
    override fun visitVariable(variable: UrlPath.PathSegment.Variable): String = ":${variable.variableName}"
  }

  /**
   * Turns the project's modules into their Rails apps, dropping modules for which
   * RailsApp.fromModule gives null, and reports an MCP failure when none remain. The non-empty
   * check comes before the callers' maxOf calls on the per-app lists, since maxOf throws on an
   * empty list.
   */
  private fun getRailsApps(modules: Array<Module>): List<RailsApp> {
    return modules
      .mapNotNull { RailsApp.fromModule(it) }
      .also { if (it.isEmpty()) mcpFail("The current project is not a Rails project. Please open a Rails project to use the Rails tools.") }
  }

  /**
   * Lists routes grouped by path. The route path filter matches the rendered path string. The
   * action filter combines an FQN and directory filter on each handler's symbol, an HTTP method
   * filter, and a range of allowed action counts. Unlike the other tools, this one does not call
   * getRailsApps. It reads routes from every module through collectRouteInfos, so it does not
   * raise the not-a-Rails-project failure.
   */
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
    |   - Find routes that are handled by the create method: included_action_fqn_filters=['create']
    |   - Find routes that are handled by the ReleasesController: included_action_fqn_filters=['ReleasesController']
    |   - Find routes with at least 2 actions: min_action_count=2
    |   - Find routes that don't handle DELETE requests: excluded_http_method_filters=['DELETE']
  """
  )
  suspend fun get_rails_routes(
    @McpDescription(PAGE_NUMBER_DESCRIPTION)
    page: Int,
    @McpDescription(PAGE_SIZE_DESCRIPTION)
    page_size: Int,
    @McpDescription(PathFilter.INCLUDED_DESCRIPTION)
    included_route_path_filters: List<String> = emptyList(),
    @McpDescription(PathFilter.EXCLUDED_DESCRIPTION)
    excluded_route_path_filters: List<String> = emptyList(),
    @McpDescription(FQNFilter.INCLUDED_DESCRIPTION)
    included_action_fqn_filters: List<String> = emptyList(),
    @McpDescription(FQNFilter.EXCLUDED_DESCRIPTION)
    excluded_action_fqn_filters: List<String> = emptyList(),
    @McpDescription(PathFilter.INCLUDED_DESCRIPTION)
    included_action_directory_filters: List<String> = emptyList(),
    @McpDescription(PathFilter.EXCLUDED_DESCRIPTION)
    excluded_action_directory_filters: List<String> = emptyList(),
    @McpDescription(RouteActionsFilter.MIN_ACTION_COUNT_DESCRIPTION)
    min_action_count: UInt = RouteActionsFilter.MIN_ACTION_COUNT_DEFAULT.toUInt(),
    @McpDescription(RouteActionsFilter.MAX_ACTION_COUNT_DESCRIPTION)
    max_action_count: UInt = RouteActionsFilter.MAX_ACTION_COUNT_DEFAULT.toUInt(),
    @McpDescription(HTTPMethodFilter.INCLUDED_DESCRIPTION)
    included_http_method_filters: List<HTTPMethod> = emptyList(),
    @McpDescription(HTTPMethodFilter.EXCLUDED_DESCRIPTION)
    excluded_http_method_filters: List<HTTPMethod> = emptyList()
  ): PageData<RailsRouteInfo> {
    // Only the sizes of the string filter lists reach the usage statistics, while the HTTP method
    // lists go in whole. The UInt counts are converted with toInt, which maps values above
    // Int.MAX_VALUE to negative numbers.
    RailsMcpUsageCollector.logGetRailsRoutesCall(
      page,
      page_size,
      included_route_path_filters.size,
      excluded_route_path_filters.size,
      included_action_fqn_filters.size,
      excluded_action_fqn_filters.size,
      included_action_directory_filters.size,
      excluded_action_directory_filters.size,
      min_action_count.toInt(),
      max_action_count.toInt(),
      included_http_method_filters,
      excluded_http_method_filters
    )
    // The project and its module array are fetched before the read action, and the array is
    // captured by the lambda below.
    val project = currentCoroutineContext().project
    val modules = ModuleManager.getInstanceAsync(project).modules
    val routePathFilter = PathFilter(included_route_path_filters, excluded_route_path_filters)
    // All action-level criteria go into one RouteActionsFilter, which is later applied to a
    // route's whole action list. With min_action_count=2 and max_action_count=5 the range is 2..5.
    // If min exceeds max, the UIntRange is empty.
    val actionFilter = RouteActionsFilter(
      SymbolInfoFilter(
        FQNFilter(included_action_fqn_filters, excluded_action_fqn_filters),
        PathFilter(included_action_directory_filters, excluded_action_directory_filters)
      ),
      HTTPMethodFilter(included_http_method_filters, excluded_http_method_filters),
      min_action_count..max_action_count
    )
    // PSI and the routes model are read under a read action. The timestamp given to withPagination
    // is the current wall-clock time, not a data modification stamp as in the other tools.
    return readAction {
      withPagination(page, page_size, System.currentTimeMillis()) {
        collectRouteInfos(
          modules = modules,
          routePathFilter = routePathFilter,
          actionFilter = actionFilter,
          project = project
        )
      }
    }
  }

    /**
     * Lists models that resolve to symbol info. They are filtered by FQN and directory, and by
     * whether a corresponding controller was resolved, then sorted by FQN.
     */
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
    suspend fun get_rails_models(
        @McpDescription(PAGE_NUMBER_DESCRIPTION)
        page: Int,
        @McpDescription(PAGE_SIZE_DESCRIPTION)
        page_size: Int,
        @McpDescription(FQNFilter.INCLUDED_DESCRIPTION)
        included_fqn_filters: List<String> = emptyList(),
        @McpDescription(FQNFilter.EXCLUDED_DESCRIPTION)
        excluded_fqn_filters: List<String> = emptyList(),
        @McpDescription(PathFilter.INCLUDED_DESCRIPTION)
        included_directory_filters: List<String> = emptyList(),
        @McpDescription(PathFilter.EXCLUDED_DESCRIPTION)
        excluded_directory_filters: List<String> = emptyList(),
        @McpDescription(ControllerFilter.DESCRIPTION)
        controller_filter: ControllerFilter = ControllerFilter.DEFAULT_VALUE,
    ): PageData<RailsModelInfo> {
        // Statistics get the filter list sizes and the controller filter value, not the filter
        // strings themselves.
        RailsMcpUsageCollector.logGetRailsModelsCall(
            page,
            page_size,
            included_fqn_filters.size,
            excluded_fqn_filters.size,
            included_directory_filters.size,
            excluded_directory_filters.size,
            controller_filter
        )
        val project = currentCoroutineContext().project
        val modules = ModuleManager.getInstanceAsync(project).modules
        // One filter combines the FQN patterns and the directory patterns, and it is applied to
        // the model's symbol info.
        val filter = SymbolInfoFilter(
            FQNFilter(included_fqn_filters, excluded_fqn_filters),
            PathFilter(included_directory_filters, excluded_directory_filters)
        )
        return readAction {
            // Each entry pairs a modification timestamp with the app's models
            val models = getRailsApps(modules).map { it.allModels }
            // maxOf takes the newest stamp across all Rails apps, so a change in any app's models
            // yields a new timestamp for pagination; getRailsApps guarantees the list is not
            // empty.
            val outdatedAfter = models.maxOf { it.first }
            withPagination(page, page_size, outdatedAfter) {
                // Flattens all apps' models, then drops any model whose own module is not a Rails
                // app, any model for which RailsModelInfo.fromModel returns null, and any model
                // that fails either filter. Sorting by FQN happens before pagination, so page
                // boundaries follow FQN order across all apps.
                models
                    .flatMap { it.second }
                    .mapNotNull { rm ->
                        if (RailsApp.fromModule(rm.module) == null) {
                            null
                        } else {
                            // controller_filter receives true only when the model's controller was
                            // resolved to symbol info. A controller that exists but whose symbol
                            // info cannot be built counts the same as no controller.
                            RailsModelInfo.fromModel(rm)?.takeIf { info ->
                                filter.apply(info.model) &&
                                        controller_filter.apply(info.controller != null)
                            }
                        }
                    }
                    .sortedBy { it.model.fqn }
            }
        }
    }

  /**
   * Lists controllers after four successive filters: symbol (FQN plus directory), abstractness,
   * view presence and model presence. Results are sorted by controller FQN.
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
  suspend fun get_rails_controllers(
    @McpDescription(PAGE_NUMBER_DESCRIPTION)
    page: Int,

    @McpDescription(PAGE_SIZE_DESCRIPTION)
    page_size: Int,

    @McpDescription(FQNFilter.INCLUDED_DESCRIPTION)
    included_fqn_filters: List<String> = emptyList(),
    @McpDescription(FQNFilter.EXCLUDED_DESCRIPTION)
    excluded_fqn_filters: List<String> = emptyList(),
    @McpDescription(PathFilter.INCLUDED_DESCRIPTION)
    included_directory_filters: List<String> = emptyList(),
    @McpDescription(PathFilter.EXCLUDED_DESCRIPTION)
    excluded_directory_filters: List<String> = emptyList(),
    @McpDescription(IncludedViewsFilter.INCLUDED_DESCRIPTION)
    included_view_filters: List<ViewFilter> = emptyList(),
    @McpDescription(IncludedViewsFilter.EXCLUDED_DESCRIPTION)
    excluded_view_filters: List<ViewFilter> = emptyList(),
    @McpDescription(AbstractFilter.DESCRIPTION)
    abstract_filter: AbstractFilter = AbstractFilter.DEFAULT_VALUE,
    @McpDescription(ModelFilter.DESCRIPTION)
    model_filter: ModelFilter = ModelFilter.DEFAULT_VALUE
  ): PageData<RailsControllerInfo> {
    // As with the other tools, string filters are logged only as counts, while the view filter
    // lists and the enum filter values are passed as they are.
    RailsMcpUsageCollector.logGetRailsControllersCall(page, page_size,
                                                      included_fqn_filters.size, excluded_fqn_filters.size, included_directory_filters.size, excluded_directory_filters.size, included_view_filters, excluded_view_filters, abstract_filter, model_filter)

    val project = currentCoroutineContext().project
    val modules = ModuleManager.getInstanceAsync(project).modules
    val symbolFilter = SymbolInfoFilter(FQNFilter(included_fqn_filters, excluded_fqn_filters),
                                        PathFilter(included_directory_filters, excluded_directory_filters))

    // The included and excluded view kinds are checked together against the built controller info,
    // not against the controller object.
    val viewFilter = IncludedViewsFilter(included_view_filters, excluded_view_filters)

    return readAction {
      // Each app gives one pair of a modification stamp and its controllers; the newest stamp
      // across apps becomes the pagination timestamp.
      val controllers = getRailsApps(modules).map { it.allControllers }
      // The newest timestamp over all apps is handed to the pagination
      val timestamp = controllers.maxOf { it.first }
      withPagination(page, page_size, timestamp) {
        // All apps' controllers are merged into one list before filtering, so sorting and paging
        // span every app.
        val allControllers = controllers.flatMap { it.second }
        allControllers
          .mapNotNull { controller ->
            val info = RailsControllerInfo.fromController(controller) ?: return@mapNotNull null
            // The checks run in order and the first failing one drops the controller, so only
            // controllers passing all four reach the sort.
            if (!symbolFilter.apply(info.controller)) return@mapNotNull null

            if (!abstract_filter.apply(info.isAbstract)) return@mapNotNull null

            // The view filter sees the info's relative view, partial and layout path lists, which
            // contain only files that could be mapped into the project.
            if (!viewFilter.apply(info)) return@mapNotNull null

            // model_filter receives whether a model symbol was resolved, so an unresolved model
            // counts as no model.
            if (!model_filter.apply(info.model != null)) return@mapNotNull null

            info
          }
          .sortedBy { it.controller.fqn }
      }
    }
  }

    /**
     * Lists helper modules as plain RubySymbolInfo values, filtered by FQN and directory and
     * sorted by FQN.
     */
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
    suspend fun get_rails_helpers(
        @McpDescription(description = PAGE_NUMBER_DESCRIPTION)
        page: Int,
        @McpDescription(description = PAGE_SIZE_DESCRIPTION)
        page_size: Int,
        @McpDescription(description = FQNFilter.INCLUDED_DESCRIPTION)
        included_fqn_filters: List<String> = emptyList(),
        @McpDescription(description = FQNFilter.EXCLUDED_DESCRIPTION)
        excluded_fqn_filters: List<String> = emptyList(),
        @McpDescription(description = PathFilter.INCLUDED_DESCRIPTION)
        included_directory_filters: List<String> = emptyList(),
        @McpDescription(description = PathFilter.EXCLUDED_DESCRIPTION)
        excluded_directory_filters: List<String> = emptyList(),
    ): PageData<RubySymbolInfo> {
        RailsMcpUsageCollector.logGetRailsHelpersCall(
            page,
            page_size,
            included_fqn_filters.size,
            excluded_fqn_filters.size,
            included_directory_filters.size,
            excluded_directory_filters.size
        )
        val project = currentCoroutineContext().project
        val modules = ModuleManager.getInstanceAsync(project).modules
        // This combined filter is applied directly to each helper's RubySymbolInfo, since helpers
        // have no wrapper info class.
        val symbolFilter = SymbolInfoFilter(
            FQNFilter(included_fqn_filters, excluded_fqn_filters),
            PathFilter(included_directory_filters, excluded_directory_filters)
        )

        return readAction {
            // allHelpers gives, per app, a stamp and the helper list; the maximum stamp feeds
            // pagination.
            val helpers = getRailsApps(modules).map { it.allHelpers }
            // The newest stamp among all apps' helpers
            val timestamp = helpers.maxOf { it.first }
            withPagination(page, page_size, timestamp) {
                // Symbol info is built from the helper's file and its Ruby module. Helpers for
                // which getSymbolInfo returns null, or which fail the filter, are dropped before
                // sorting by FQN.
                helpers.flatMap { it.second }
                    .mapNotNull { helper ->
                        getSymbolInfo(project, helper.file, helper.rModule)?.takeIf { symbolFilter.apply(it) }
                    }
                    .sortedBy { it.fqn }
            }
        }
    }

  /**
   * Lists views and layouts together, keyed by project-relative path. They are filtered by
   * partiality, layout status, controller presence, path patterns, and the associated controller's
   * FQN and directory, then sorted by path.
   */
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
  suspend fun get_rails_views(
    @McpDescription(description = PAGE_NUMBER_DESCRIPTION)
    page: Int,
    @McpDescription(description = PAGE_SIZE_DESCRIPTION)
    page_size: Int,
    @McpDescription(description = PartialFilter.DESCRIPTION)
    partiality_filter: PartialFilter = PartialFilter.DEFAULT_VALUE,
    @McpDescription(description = LayoutFilter.DESCRIPTION)
    layout_filter: LayoutFilter = LayoutFilter.DEFAULT_VALUE,
    @McpDescription(description = ControllerFilter.DESCRIPTION)
    controller_filter: ControllerFilter = ControllerFilter.DEFAULT_VALUE,
    @McpDescription(description = PathFilter.INCLUDED_DESCRIPTION)
    included_path_filters: List<String> = emptyList(),
    @McpDescription(description = PathFilter.EXCLUDED_DESCRIPTION)
    excluded_path_filters: List<String> = emptyList(),
    @McpDescription(description = FQNFilter.INCLUDED_DESCRIPTION)
    included_controller_fqn_filters: List<String> = emptyList(),
    @McpDescription(description = FQNFilter.EXCLUDED_DESCRIPTION)
    excluded_controller_fqn_filters: List<String> = emptyList(),
    @McpDescription(description = PathFilter.INCLUDED_DESCRIPTION)
    included_controller_directory_filters: List<String> = emptyList(),
    @McpDescription(description = PathFilter.EXCLUDED_DESCRIPTION)
    excluded_controller_directory_filters: List<String> = emptyList(),
  ): PageData<RailsViewInfo> {
    // Named arguments map each filter list size to its statistics field; the path filter counts
    // and the controller filter counts are logged separately.
    RailsMcpUsageCollector.logGetRailsViewsCall(
      page = page,
      pageSize = page_size,
      partialityFilter = partiality_filter,
      layoutFilter = layout_filter,
      controllerFilter = controller_filter,
      pathIncludeFilterCount = included_path_filters.size,
      pathExcludeFilterCount = excluded_path_filters.size,
      fqnIncludeFilterCount = included_controller_fqn_filters.size,
      fqnExcludeFilterCount = excluded_controller_fqn_filters.size,
      dirIncludeFilterCount = included_controller_directory_filters.size,
      dirExcludeFilterCount = excluded_controller_directory_filters.size,
    )

    val project = currentCoroutineContext().project
    val modules = ModuleManager.getInstanceAsync(project).modules

    // This path filter matches the view file's project-relative path, for example an excluded
    // pattern '.haml' against 'app/views/users/index.html.haml'.
    val pathFilter = PathFilter(
      include = included_path_filters,
      exclude = excluded_path_filters
    )
    val controllerFqnFilter = FQNFilter(
      included_controller_fqn_filters,
      excluded_controller_fqn_filters
    )
    val controllerDirectoryFilter = PathFilter(
      included_controller_directory_filters,
      excluded_controller_directory_filters
    )
    // The controller FQN and directory filters are combined and applied to the controller symbol
    // built for each view.
    val controllerSymbolFilter = SymbolInfoFilter(controllerFqnFilter, controllerDirectoryFilter)

    // Each pair holds the last update timestamp and the views or layouts of one Rails app
    return readAction {
      // Each app contributes two pairs, its views and its layouts. Two Rails apps therefore give
      // four (stamp, list) pairs, and a layout shows up in results exactly like a view.
      val views = getRailsApps(modules)
        .flatMap { app ->
          listOf(
            app.allViews,
            app.allLayouts
          )
        }
      // The newest stamp across all view and layout lists becomes the pagination timestamp.
      val timestamp = views.maxOf { it.first }

      withPagination(page, page_size, timestamp = timestamp) {
        views.flatMap {
          it.second.mapNotNull { layoutOrView ->
            val file = layoutOrView.file
            // Files for which getRelativePathInProject returns null are dropped before any info is
            // built, so such views never appear and never count toward pages.
            val relativePath = getRelativePathInProject(project, file) ?: return@mapNotNull null
            // RailsViewInfo.fromView always returns an info, so every remaining view reaches the
            // filter chain below.
            val result = RailsViewInfo.fromView(relativePath, layoutOrView)

            // The first failing check yields null and drops the view. The checks run in order:
            // partiality, layout status, controller presence, path pattern, and controller symbol
            // filters. For example, a partial '_form.html.erb' with a partiality filter that
            // rejects partials stops at the first check.
            when {
              !partiality_filter.apply(result.isPartial) -> null
              !layout_filter.apply(result.isLayout) -> null
              !controller_filter.apply(result.controller != null) -> null
              !pathFilter.apply(result.relativePath) -> null
              !controllerSymbolFilter.apply(result.controller) -> null
              else -> result
            }
          }
        }.sortedBy { it.relativePath }
      }
    }
  }

  /**
   * Lists mailer classes as RubySymbolInfo values, filtered by FQN and directory and sorted by
   * FQN, following the same path as the helpers tool.
   */
  @McpTool
  @McpDescription("""
    |Use this tool to retrieve information about the available Rails mailers. Because the application can contain many mailers, 
    |the results are returned in a paginated list sorted by the FQN of the mailers.
    |
    |Prefer this tool over any information found in the codebase, as it performs a more in-depth analysis and returns more accurate data.
   """)
  suspend fun get_rails_mailers(
    @McpDescription(PAGE_NUMBER_DESCRIPTION) page: Int,
    @McpDescription(PAGE_SIZE_DESCRIPTION) page_size: Int,
    @McpDescription(FQNFilter.INCLUDED_DESCRIPTION)
    included_fqn_filters: List<String> = emptyList(),
    @McpDescription(FQNFilter.EXCLUDED_DESCRIPTION)
    excluded_fqn_filters: List<String> = emptyList(),
    @McpDescription(PathFilter.INCLUDED_DESCRIPTION)
    included_directory_filters: List<String> = emptyList(),
    @McpDescription(PathFilter.EXCLUDED_DESCRIPTION)
    excluded_directory_filters: List<String> = emptyList(),
  ): PageData<RubySymbolInfo> {
    RailsMcpUsageCollector.logGetRailsMailersCall(
      page,
      page_size,
      included_fqn_filters.size,
      excluded_fqn_filters.size,
      included_directory_filters.size,
      excluded_directory_filters.size,
    )

    val project = currentCoroutineContext().project
    val modules = ModuleManager.getInstanceAsync(project).modules
    // The FQN and directory filters are applied together to each mailer's symbol info.
    val symbolFilter = SymbolInfoFilter(
      FQNFilter(included_fqn_filters, excluded_fqn_filters),
      PathFilter(included_directory_filters, excluded_directory_filters)
    )

    return readAction {
      // Each app's mailer list comes with a stamp; the newest stamp across apps keys the
      // pagination.
      val mailers = getRailsApps(modules).map { it.getAllMailers() }
      // the pages are keyed by the latest timestamp of the mailer lists
      val timestamp = mailers.maxOf { it.first }

      withPagination(page, page_size, timestamp) {
        // Symbol info is built from the mailer's file and class. Mailers without symbol info, or
        // that fail the filter, are dropped, and the rest are sorted by FQN across all apps.
        mailers
          .flatMap { it.second }
          .mapNotNull { mailer ->
            getSymbolInfo(project, mailer.file, mailer.rClass)
              ?.takeIf { symbolFilter.apply(it) }
          }
          .sortedBy { it.fqn }
      }
    }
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

        // The keys of each parser's routes entries are ignored and all routes are flattened. They
        // are then grouped by UrlPath, so GET and POST routes on the same path become one
        // RailsRouteInfo. Grouping is done per module, so the same path in two modules yields two
        // entries.
        parser.routes.flatMap { (_, routes) -> routes }
          .groupBy { it.path }
          .mapNotNull { (path, routes) ->
            if (path == null) {
              // Routes without a parsed path are discarded as a group.
              return@mapNotNull null
            }

            // A leading slash is prepended to the rendered presentation; variables come out in the
            // colon form set by RAILS_ROUTE_RENDERER.
            val pathPresentation = "/${path.getPresentation(RAILS_ROUTE_RENDERER)}"
            // The path filter runs before any navigation targets are resolved, so rejected paths
            // skip the handler lookup entirely.
            if (!routePathFilter.apply(pathPresentation)) {
              return@mapNotNull null
            }

            // Every route in the group contributes its navigation targets. Targets that are not
            // RContainer, or whose symbol info cannot be built, are dropped, so one route may add
            // zero, one or several actions.
            val actions = routes
              .flatMap { railsRoute ->
                railsRoute.getNavigationTargets(project, null).mapNotNull { navigationTarget ->
                  val container = navigationTarget as? RContainer ?: return@mapNotNull null

                  // The handler's file comes from its containing PSI file and is used to build the
                  // symbol's location.
                  val containingVirtualFile = container.containingFile.virtualFile
                  val symbol =
                    getSymbolInfo(project, containingVirtualFile, container as RElementWithFQN) ?: return@mapNotNull null

                  // The route's verb string is mapped to an HTTPMethod. An unrecognized or null
                  // verb gives a null httpMethod, but the action is still kept.
                  val httpMethod = HTTPMethod.fromString(railsRoute.verb)
                  RailsRouteAction(symbol, httpMethod)
                }
              }

            // The action filter judges the group's whole action list at once, including the count
            // range, the HTTP methods and the handler symbols.
            if (!actionFilter.apply(actions)) {
              return@mapNotNull null
            }

            // The rendered path string is stored, and the final sortedBy orders all modules'
            // entries by this string.
            RailsRouteInfo(pathPresentation, actions)
          }
      }
      .sortedBy { it.path }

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

    /**
     * fromString maps verb strings by exact, case-sensitive match, so "GET" gives GET while "get",
     * null or any other text gives null.
     */
    companion object {
      /**
       * Maps a route verb string to an [HTTPMethod], or returns null if it is not recognized.
       */
      fun fromString(string: String?): HTTPMethod? {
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

  /**
   * Serialized result for one controller. Its view, partial and layout lists hold project-relative
   * paths, and its model is null when none is resolved.
   */
  @Serializable
  class RailsControllerInfo(
    @McpDescription("Symbol information for the Rails controller class, including its fully qualified name and location in source code.")
    val controller: RubySymbolInfo,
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
       * Returns null only when the controller's own symbol info cannot be built. Views, partials
       * and layouts that have no project-relative path are dropped one by one, and modelInfo is
       * null when there is no model or its symbol info fails.
       */
      fun fromController(controller: RailsController): RailsControllerInfo? {
        val project = controller.module.project
        val file = controller.file
        val rClass = controller.rClass
        val symbolInfo = getSymbolInfo(project, file, rClass) ?: return null
        val isAbstract = controller.isAbstract
        // allViews, partialViews and allLayouts are each mapped independently, so a file that
        // appears in more than one source list appears in each corresponding result list.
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
        // The model's symbol info is resolved against the model's own module's project, not the
        // controller's.
        val modelInfo = model?.let { getSymbolInfo(it.module.project, it.file, it.rClass) }
        return RailsControllerInfo(symbolInfo, isAbstract, managedViews, managedPartialViews, managedLayouts, modelInfo)
      }
    }
  }

    /**
     * Represents a Rails routing action that handles HTTP requests.
     * Contains information about the controller method that processes the request
     * and the HTTP method (GET, POST, etc.) that this action handles.
     */
    @Serializable
    class RailsRouteAction(
        @McpDescription(
            description = "The Ruby method that handles this route action. Contains information about the controller method including its name, location, and namespace."
        )
        val handler: RubySymbolInfo,
        @McpDescription(
            description = "The HTTP method (GET, HEAD, POST, PUT, DELETE, CONNECT, OPTIONS, TRACE, PATCH) that this action handles. Returns null if the HTTP method could not be determined."
        )
        val httpMethod: HTTPMethod?
    )

    /**
     * Serialized result pairing a model's symbol info with its controller's, where controller is
     * null if none was resolved.
     */
    @Serializable
    class RailsModelInfo(
        @McpDescription(
            description = "The Rails model. Contains symbol information including FQN, file path, and location."
        )
        val model: RubySymbolInfo,
        @McpDescription(
            description = "The Rails controller corresponding to this model. Null if no corresponding controller exists."
        )
        val controller: RubySymbolInfo?
    ) {
        companion object {
            /**
             * Returns null when the model class has no symbol info. A missing controller, or a
             * controller whose symbol info cannot be built, leaves the controller field null, and
             * the model is still returned.
             */
            fun fromModel(model: RailsModel): RailsModelInfo? {
                val project = model.module.project
                val file = model.file
                val modelClass = model.rClass
                val modelSymbolInfo = getSymbolInfo(project, file, modelClass) ?: return null
                val corrController = model.controller
                val corrControllerSymbolInfo = corrController?.let {
                    getSymbolInfo(
                        corrController.module.project,
                        corrController.file,
                        corrController.rClass
                    )
                }
                return RailsModelInfo(modelSymbolInfo, corrControllerSymbolInfo)
            }
        }
    }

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
    /**
     * fromView never returns null. It copies the partial flag, marks the entry as a layout when
     * the object is a RailsLayout, and resolves the controller's symbol info if a controller is
     * present.
     */
    companion object {
      fun fromView(relativePath: String, view: RailsLayoutOrView): RailsViewInfo {
        val isPartial = view.isPartial
        // Layout status comes from the runtime type, not from a flag, so only RailsLayout
        // instances report true.
        val isLayout = view is RailsLayout
        val controller = view.controller
        // A controller whose symbol info cannot be built leaves controllerInfo null, which the
        // views tool's controller presence check treats as having no controller.
        val controllerInfo = controller?.let { c ->
          getSymbolInfo(c.module.project, c.file, c.rClass)
        }
        return RailsViewInfo(relativePath, isPartial, isLayout, controllerInfo)
      }
    }
  }
}
