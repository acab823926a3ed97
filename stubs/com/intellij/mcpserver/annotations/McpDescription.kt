// Stand-in for the IDE's MCP server API: the text that MCP clients read for a tool, a parameter or
// a property of a result.
package com.intellij.mcpserver.annotations

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY)
annotation class McpDescription(val description: String)
