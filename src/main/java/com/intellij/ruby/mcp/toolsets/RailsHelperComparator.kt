/*
 * Orders helper symbols by the natural order of their fqn, using compareValues.
 */
package com.intellij.ruby.mcp.toolsets

import com.intellij.ruby.mcp.util.RubySymbolInfo

internal class RailsHelperComparator : Comparator<RubySymbolInfo> {
  override fun compare(a: RubySymbolInfo, b: RubySymbolInfo): Int = compareValues(a.fqn, b.fqn)
}
