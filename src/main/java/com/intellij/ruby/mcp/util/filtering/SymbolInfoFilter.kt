/*
 * Passes a symbol only when both its FQN filter and its file path filter accept it.
 */
package com.intellij.ruby.mcp.util.filtering

import com.intellij.ruby.mcp.util.RubySymbolInfo

internal class SymbolInfoFilter(
  val fqnFilter: FQNFilter,
  val pathFilter: PathFilter
) {
  fun apply(symbol: RubySymbolInfo?) = fqnFilter.apply(symbol?.fqn) && pathFilter.apply(symbol?.filePath)
}
