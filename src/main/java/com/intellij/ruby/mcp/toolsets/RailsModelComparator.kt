/*
 * Orders model entries by the natural order of their model's fqn, using compareValues.
 */
package com.intellij.ruby.mcp.toolsets

internal class RailsModelComparator : Comparator<RailsToolset.RailsModelInfo> {
  override fun compare(a: RailsToolset.RailsModelInfo, b: RailsToolset.RailsModelInfo): Int =
    compareValues(a.model.fqn, b.model.fqn)
}
