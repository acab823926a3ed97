/*
 * Serializable three-way filter on whether an entry has a corresponding controller: apply turns
 * each entry's flag into a keep (true) or drop (false) decision, and DEFAULT_VALUE is ANY, in line
 * with the default stated in DESCRIPTION.
 */
package com.intellij.ruby.mcp.util.filtering

import kotlinx.serialization.Serializable

@Serializable
enum class ControllerFilter {
  ANY,
  WITH_CONTROLLER_ONLY,
  WITHOUT_CONTROLLER_ONLY,
  ;

  /**
   * The when is exhaustive over all three constants, so adding a constant requires a new branch
   * here; for example, WITHOUT_CONTROLLER_ONLY with hasController true returns false.
   */
  fun apply(hasController: Boolean): Boolean {
    return when (this) {
      ANY -> {
        true
      }

      WITH_CONTROLLER_ONLY -> {
        hasController
      }

      WITHOUT_CONTROLLER_ONLY -> {
        !hasController
      }
    }
  }

  companion object {
    const val DESCRIPTION = """
      |Filter entries based on whether they have a corresponding Rails controller.
      |
      |Options:
      | - WITH_CONTROLLER_ONLY: Return only entries that have a corresponding controller
      | - WITHOUT_CONTROLLER_ONLY: Return only entries that do NOT have a corresponding controller
      | - ANY: Return all entries regardless of whether they have a corresponding controller (no filtering applied)
      |
      |Default: ANY
    """

    val DEFAULT_VALUE: ControllerFilter = ANY
  }
}
