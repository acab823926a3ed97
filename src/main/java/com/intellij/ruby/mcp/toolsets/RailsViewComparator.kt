/*
 * Orders view entries by the natural order of their relativePath, using compareValues.
 */
package com.intellij.ruby.mcp.toolsets

internal class RailsViewComparator : Comparator<RailsToolset.RailsViewInfo> {
  override fun compare(a: RailsToolset.RailsViewInfo, b: RailsToolset.RailsViewInfo): Int =
    compareValues(a.relativePath, b.relativePath)
}
