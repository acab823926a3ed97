package com.intellij.ruby.mcp.util.filtering

/**
 * A generic bidirectional filter that supports inclusion and exclusion filters
 * with customizable pattern matching logic.
 *
 * @param Filter The type of individual filter (e.g., Regex, HTTPMethod)
 * @param Value The type of value to be tested against filters
 */
open class BidirectionalFilter<Filter, Value>(
  val myIncludeFilters: List<Filter>,
  val myExcludeFilters: List<Filter>,
  val applicator: (Filter, Value) -> Boolean,
) {
  fun hasIncludeFilters(): Boolean {
    return myIncludeFilters.isNotEmpty()
  }

  fun hasExcludeFilters(): Boolean {
    return myExcludeFilters.isNotEmpty()
  }

  /**
   * A null value passes only when there are no include filters. Exclude filters never reject null.
   */
  open fun apply(value: Value?): Boolean {
    if (value == null) {
      return myIncludeFilters.isEmpty()
    }
    // If filters are defined, object must match at least one (OR logic)
    if (hasIncludeFilters()) {
      val matches = myIncludeFilters.any {
        applicator(it, value)
      }

      if (!matches) return false
    }

    // If exclude filters are defined, object must NOT match any of them
    if (hasExcludeFilters()) {
      // This check runs after inclusion, so a value matching both lists is dropped. For example,
      // including 'User' and excluding 'Admin' drops 'Admin::User'.
      val matches = myExcludeFilters.any {
        applicator(it, value)
      }

      if (matches) return false
    }

    return true
  }
}
