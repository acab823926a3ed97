package com.intellij.ruby.mcp.util.filtering

import com.intellij.ruby.mcp.toolsets.RailsToolset

internal class RouteActionsFilter(
  val symbolInfoFilter: SymbolInfoFilter,
  val httpMethodFilter: HTTPMethodFilter,
  val actionCount: UIntRange
) {
  fun apply(actions: List<RailsToolset.RailsRouteAction>): Boolean {
    // The count check runs first and both ends are inclusive. With the defaults, 0 to 4294967295,
    // every list size passes; a size above the maximum rejects the route before any action is
    // matched.
    if (!actionCount.contains(actions.size.toUInt())) {
      return false
    }

    // An empty list has no handler or HTTP method to test. It passes only when no include filter
    // is set, so exclude filters alone never reject it.
    if (actions.isEmpty()) {
      return !(httpMethodFilter.hasIncludeFilters() || symbolInfoFilter.fqnFilter.hasIncludeFilters() ||
        symbolInfoFilter.pathFilter.hasIncludeFilters())
    }

    // A route with any action of an excluded HTTP method is dropped. Otherwise one matching action
    // is enough, and it must pass both the symbol filter and the method filter.
    return actions.none { action -> action.httpMethod in httpMethodFilter.myExcludeFilters } &&
      actions.any { action -> symbolInfoFilter.apply(action.handler) && httpMethodFilter.apply(action.httpMethod) }
  }

  companion object {
    const val MIN_ACTION_COUNT_DESCRIPTION = """
      |Minimum number of distinct controller actions a route must map to (inclusive). 
      |A single route path may map to multiple actions via different HTTP methods.
      |For example, '/users/:id' might have GET (show), PUT (update), and DELETE (destroy) actions. 
      |
      |Default: 0 (no minimum)
    """
    const val MAX_ACTION_COUNT_DESCRIPTION = """
      |Maximum number of distinct controller actions a route can map to (inclusive). 
      |A single route path may map to multiple actions via different HTTP methods. 
      |Set this to filter out routes with too many actions. 
      |
      |Default: 4294967295 (no maximum)
    """
    const val MIN_ACTION_COUNT_DEFAULT = 0
    // -1 read as an unsigned value is 4294967295, i.e. no maximum
    const val MAX_ACTION_COUNT_DEFAULT = -1
  }
}
