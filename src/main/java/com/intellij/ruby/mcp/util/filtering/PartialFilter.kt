/*
 * Enum that chooses entries by their partial flag. apply says whether an entry is kept, and
 * DEFAULT_VALUE is ANY, which keeps every entry.
 */
package com.intellij.ruby.mcp.util.filtering

import kotlinx.serialization.Serializable

@Serializable
enum class PartialFilter {
  ANY,
  PARTIAL_ONLY,
  NON_PARTIAL_ONLY;

  /**
   * Each mode is a fixed function of the flag, so the when covers every constant and needs no else
   * branch.
   */
  fun apply(isPartial: Boolean): Boolean =
    when (this) {
      PARTIAL_ONLY -> isPartial
      NON_PARTIAL_ONLY -> !isPartial
      ANY -> true
    }

  companion object {
    const val DESCRIPTION = """
      |Filter entries based on whether they are partial.
      |
      |Options:
      | - PARTIAL_ONLY: Return only partial entries
      | - NON_PARTIAL_ONLY: Return only non-partial entries
      | - ANY: Return all entries regardless of whether they are partial (no filtering applied)
      |
      |Default: ANY
    """
    
    val DEFAULT_VALUE = ANY
  }
}
