// Stand-in for the IDE's MCP server API: the toolset type that the server calls, mcpFail, and the
// project that each tool call carries in its coroutine context. Not the real server.
package com.intellij.mcpserver

import com.intellij.openapi.project.Project
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** A class whose @McpTool functions the server offers as tools. */
interface McpToolset

/** Ends a tool call with a message for the MCP client. */
class McpFailure(message: String) : Exception(message)

fun mcpFail(message: String): Nothing = throw McpFailure(message)

/** The project a tool call runs for, put into its coroutine context by the server. */
class ProjectContextElement(val project: Project) : AbstractCoroutineContextElement(ProjectContextElement) {
  companion object Key : CoroutineContext.Key<ProjectContextElement>
}

val CoroutineContext.project: Project
  get() = get(ProjectContextElement)?.project ?: error("The tool call runs without a project")
