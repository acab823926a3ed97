/*
 * Enum of three choices for keeping a view based only on its layout flag. The companion holds the
 * help text and the ANY default.
 */
package com.intellij.ruby.mcp.util.filtering

import kotlinx.serialization.Serializable

@Serializable
enum class LayoutFilter {
  ANY,
  LAYOUT_ONLY,
  NON_LAYOUT_ONLY;

  /**
   * ANY ignores the flag. The other two choices return it or its negation.
   */
  fun apply(isLayout: Boolean) =
    when (this) {
      LAYOUT_ONLY -> isLayout
      NON_LAYOUT_ONLY -> !isLayout
      ANY -> true
    }

  companion object {
    const val DESCRIPTION = """
      |Filter views based on whether they are layouts.
      |
      |Options:
      | - LAYOUT_ONLY: Return only views that are also layouts
      | - NON_LAYOUT_ONLY: Return only views that are NOT layouts
      | - ANY: Return all views regardless of whether they are layouts (no filtering applied)
      |
      |Default: ANY
    """

    val DEFAULT_VALUE = ANY
  }
}
