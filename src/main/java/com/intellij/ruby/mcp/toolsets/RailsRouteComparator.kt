/*
 * Orders route entries by the natural order of their path, using compareValues.
 */
package com.intellij.ruby.mcp.toolsets

internal class RailsRouteComparator : Comparator<RailsToolset.RailsRouteInfo> {
  override fun compare(a: RailsToolset.RailsRouteInfo, b: RailsToolset.RailsRouteInfo): Int =
    compareValues(a.path, b.path)
}
