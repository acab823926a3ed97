/*
 * Serializable three-way filter on an entry's abstractness flag: apply turns each entry's flag
 * into a keep (true) or drop (false) decision, and DEFAULT_VALUE is ANY, in line with the default
 * stated in DESCRIPTION.
 */
package com.intellij.ruby.mcp.util.filtering

import kotlinx.serialization.Serializable

@Serializable
enum class AbstractFilter {
  ANY,
  ABSTRACT_ONLY,
  NON_ABSTRACT_ONLY,
  ;

  /**
   * ANY keeps every entry; for example, ABSTRACT_ONLY with isAbstract false returns false.
   */
  fun apply(isAbstract: Boolean): Boolean {
    return when (this) {
      ANY -> {
        true
      }

      ABSTRACT_ONLY -> {
        isAbstract
      }

      NON_ABSTRACT_ONLY -> {
        !isAbstract
      }
    }
  }

  companion object {
    const val DESCRIPTION = """
      |Filter entries based on whether they are abstract.
      |
      |Options:
      | - ABSTRACT_ONLY: Return only abstract entries
      | - NON_ABSTRACT_ONLY: Return only non-abstract entries
      | - ANY: Return all entries regardless of whether they are abstract (no filtering applied)
      |
      |Default: ANY
    """

    val DEFAULT_VALUE: AbstractFilter = ANY
  }
}
