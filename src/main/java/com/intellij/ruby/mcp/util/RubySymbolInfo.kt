/*
 * Holds one Ruby symbol's location as a serializable record: its fully qualified name, a
 * project-relative file path and 1-based line and column, which together point a caller back to
 * the definition.
 */
package com.intellij.ruby.mcp.util

import com.intellij.mcpserver.annotations.McpDescription
import kotlinx.serialization.Serializable

/**
 * The kotlinx serialization plugin encodes these properties using their names as keys.
 */
@Serializable
class RubySymbolInfo(
  @property:McpDescription("The fully qualified name (FQN) of the symbol. Can be used to query symbol details.")
  val fqn: String,
  @property:McpDescription("The path of the source file containing the symbol definition relative to the project root. Combine with line and column to query symbol details with the help of the get_symbol_info and similar tool.")
  val filePath: String,
  @property:McpDescription("1-based line number where the symbol is defined. Combine with filePath and column to query symbol details with the help of the get_symbol_info and similar tool.")
  val line: Int,
  @property:McpDescription("1-based column number where the symbol is defined. Combine with filePath and line to query symbol details with the help of the get_symbol_info and similar tool.")
  val column: Int,
)
