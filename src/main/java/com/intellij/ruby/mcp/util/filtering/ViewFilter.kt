/*
 * Enum that decides whether an entry passes based on which of its three view lists are non-empty.
 * apply takes the non-partial, partial and layout lists and checks only whether each is empty,
 * never what it contains.
 */
package com.intellij.ruby.mcp.util.filtering

import kotlinx.serialization.Serializable

@Serializable
enum class ViewFilter {
  HAS_ANY_VIEW,
  HAS_LAYOUTS,
  HAS_PARTIAL_VIEW,
  HAS_NON_PARTIAL_VIEW,
  HAS_NO_VIEW;

  fun apply(nonPartialViews: List<String>, partialViews: List<String>, layouts: List<String>): Boolean {
    return when (this) {
      // Layouts count as views here, so an entry with only a layout passes HAS_ANY_VIEW.
      HAS_ANY_VIEW -> nonPartialViews.isNotEmpty() || partialViews.isNotEmpty() || layouts.isNotEmpty()
      HAS_LAYOUTS -> layouts.isNotEmpty()
      HAS_PARTIAL_VIEW -> partialViews.isNotEmpty()
      HAS_NON_PARTIAL_VIEW -> nonPartialViews.isNotEmpty()
      // This is the exact complement of HAS_ANY_VIEW: an entry with one partial and no other views
      // fails this check.
      HAS_NO_VIEW -> nonPartialViews.isEmpty() && partialViews.isEmpty() && layouts.isEmpty()
    }
  }

  companion object {
    const val DESCRIPTION = """
      |Filter entries based on whether they have a corresponding Rails view file.
      |
      |Options:
      | - HAS_ANY_VIEW: Return only entries that have a corresponding view file (e.g., index.html.erb, _upload.json.jbuilder)
      | - HAS_PARTIAL_VIEW: Return only entries that have a corresponding partial view file (e.g., _form.html.erb, _list.json.jbuilder)
      | - HAS_NON_PARTIAL_VIEW: Return only entries that have a corresponding non-partial view file (e.g., index.html.erb, show.json.jbuilder)
      | - HAS_LAYOUTS: Return only entries that have a corresponding layout file
      | - HAS_NO_VIEW: Return only entries that do NOT have a corresponding view file
    """
  }
}
