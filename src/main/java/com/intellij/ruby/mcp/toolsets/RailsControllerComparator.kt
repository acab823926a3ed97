/*
 * Orders controller entries by the natural order of their controller's fqn, using compareValues.
 */
package com.intellij.ruby.mcp.toolsets

internal class RailsControllerComparator : Comparator<RailsToolset.RailsControllerInfo> {
  override fun compare(a: RailsToolset.RailsControllerInfo, b: RailsToolset.RailsControllerInfo): Int =
    compareValues(a.controller.fqn, b.controller.fqn)
}
