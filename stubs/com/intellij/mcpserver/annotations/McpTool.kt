// Stand-in for the IDE's MCP server API: marks a toolset function as a tool.
package com.intellij.mcpserver.annotations

@Target(AnnotationTarget.FUNCTION)
annotation class McpTool
