/*
 * Filters RailsToolset.RailsControllerInfo values by their views. Each ViewFilter receives the
 * controller's managed views, partial views and layouts, and its Boolean result counts as a match.
 * The parent keeps a controller if some include filter matches (or none are given) and no exclude
 * filter matches. A null controller passes only when the include list is empty.
 */
package com.intellij.ruby.mcp.util.filtering

import com.intellij.ruby.mcp.toolsets.RailsToolset

/**
 * A filter for controllers based on the views they manage.
 */
class IncludedViewsFilter(
  include: List<ViewFilter>,
  exclude: List<ViewFilter>
) : BidirectionalFilter<ViewFilter, RailsToolset.RailsControllerInfo>(
  include,
  exclude,
  applicator = { filter, controller ->
    filter.apply(
      controller.managedViews,
      controller.managedPartialViews,
      controller.managedLayouts
    )
  }
) {
  companion object {
    /**
     * ViewFilter.DESCRIPTION is embedded at compile time, so it must itself be a constant for this
     * const val to compile.
     */
    const val INCLUDED_DESCRIPTION = """
      |Filter controllers based on their associated views. Returns controllers that have at least one view matching ANY of these filters (OR logic).
      |A view filter is defined as follows: '${ViewFilter.DESCRIPTION}'.
      |
      |${BidirectionalPatternMatchingFilter.INPUT_LIST_PROPERTIES}
    """

    const val EXCLUDED_DESCRIPTION = """
      |Filter controllers based on their associated views. Returns only controllers that do NOT have any views matched by ANY of these 
      |filters (OR logic). A view filter is defined as follows: '${ViewFilter.DESCRIPTION}'.
      |
      |${BidirectionalPatternMatchingFilter.INPUT_LIST_PROPERTIES}
    """
  }
}
