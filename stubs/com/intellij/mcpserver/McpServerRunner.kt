// Stand-in for the IDE's MCP server, for one tool call: reads plugin.xml from the class path,
// creates each registered toolset, opens the folder given as the project, decodes the JSON
// arguments read from standard input into the named tool's parameters (those not given keep their
// defaults), calls it with the project in the coroutine context and prints the result as JSON.
// Usage: McpServerRunner <project folder> <tool name>
@file:JvmName("McpServerRunner")

package com.intellij.mcpserver

import com.intellij.mcpserver.annotations.McpTool
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer
import org.w3c.dom.Element
import java.lang.reflect.InvocationTargetException
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.reflect.full.callSuspendBy
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.functions
import kotlin.reflect.full.instanceParameter
import kotlin.reflect.full.valueParameters
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  val (folder, toolName) = args
  val plugin = McpToolset::class.java.getResourceAsStream("/META-INF/plugin.xml")
    .use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
  val registered = plugin.getElementsByTagName("mcpServer.mcpToolset")
  val toolsets = (0 until registered.length).map {
    Class.forName((registered.item(it) as Element).getAttribute("implementation")).getDeclaredConstructor().newInstance()
  }
  val (toolset, tool) = toolsets.firstNotNullOfOrNull { toolset ->
    toolset::class.functions.find { it.name == toolName && it.findAnnotation<McpTool>() != null }?.let { toolset to it }
  } ?: run {
    System.err.println("No tool named $toolName")
    exitProcess(1)
  }
  val arguments = Json.parseToJsonElement(System.`in`.readBytes().decodeToString().ifBlank { "{}" }).jsonObject
  val missing = tool.valueParameters.filter { !it.isOptional && it.name !in arguments }
  if (missing.isNotEmpty()) {
    System.err.println("Missing arguments: ${missing.joinToString { it.name!! }}")
    exitProcess(1)
  }
  val parameters = tool.valueParameters.filter { it.name in arguments }
    .associateWith { Json.decodeFromJsonElement(serializer(it.type), arguments.getValue(it.name!!)) }
  val result = try {
    runBlocking(ProjectContextElement(Project(Path.of(folder)))) {
      tool.callSuspendBy(parameters + (tool.instanceParameter!! to toolset))
    }
  }
  catch (e: Exception) {
    val failure = (e as? InvocationTargetException)?.targetException ?: e
    if (failure !is McpFailure) throw failure
    System.err.println(failure.message)
    exitProcess(1)
  }
  println(Json { prettyPrint = true }.encodeToString(serializer(tool.returnType), result))
}
