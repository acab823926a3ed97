package com.intellij.ruby.mcp.util.filtering

/**
 * A generic bidirectional filter using regex pattern matching.
 * Provides shared functionality for filters that use regex patterns to include/exclude objects.
 * Patterns that don't compile are ignored, as the parameter descriptions promise.
 */
open class BidirectionalPatternMatchingFilter(
  include: List<String>,
  exclude: List<String>,
  options: Set<RegexOption>
) : BidirectionalFilter<Regex, String>(
  include.mapNotNull { runCatching { Regex(it, options) }.getOrNull() },
  exclude.mapNotNull { runCatching { Regex(it, options) }.getOrNull() },
  { filter, value -> filter.containsMatchIn(value) }
) {
  companion object {
    /**
     * Appended to tool parameter descriptions. The precedence it states holds because
     * BidirectionalFilter.apply rejects exclude matches after include matches pass.
     */
    const val INPUT_LIST_PROPERTIES =
      "This parameter supports bulk filtering. Prefer this over multiple individual calls for efficiency and reduced tool call count. Can be empty to skip filtering. If both included and excluded filters are specified, excluded filters take precedence. By default no filter is applied."
  }
}
