/*
 * Enum that selects entries by whether they have a Rails model. apply maps a single hasModel flag
 * to keep or drop, and the companion supplies the help text and the ANY default.
 */
package com.intellij.ruby.mcp.util.filtering

import kotlinx.serialization.Serializable

@Serializable
enum class ModelFilter {
  ANY,
  WITH_MODEL_ONLY,
  WITHOUT_MODEL_ONLY;

  /**
   * For example, WITHOUT_MODEL_ONLY turns hasModel=true into false, while ANY returns true for
   * both values.
   */
  fun apply(hasModel: Boolean) =
    when (this) {
      ANY -> true
      WITH_MODEL_ONLY -> hasModel
      WITHOUT_MODEL_ONLY -> !hasModel
    }

  companion object {
    const val DESCRIPTION = """
      |Filter entries based on whether they have a corresponding Rails model.
      |
      |Options:
      | - WITH_MODEL_ONLY: Include only entries that have an associated Rails model
      | - WITHOUT_MODEL_ONLY: Include only entries that have no associated Rails model
      | - ANY: Include all entries, regardless of model association (no filtering is performed)
      |
      |Default: ANY
    """
    
    val DEFAULT_VALUE = ANY
  }
}
