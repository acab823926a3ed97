// Stand-in for the IDE's MCP server API: the folder of the project.
package com.intellij.mcpserver.util

import com.intellij.openapi.project.Project
import java.nio.file.Path

fun Project.getProjectDirectory(): Path = directory
