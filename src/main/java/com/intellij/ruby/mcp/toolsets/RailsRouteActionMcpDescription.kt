package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.annotations.McpDescription

// Runtime instance of the McpDescription annotation with the given text
internal fun railsRouteActionMcpDescription(description: String): McpDescription =
  McpDescription(description = description)
