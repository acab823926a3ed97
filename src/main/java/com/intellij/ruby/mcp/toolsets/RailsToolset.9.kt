package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.McpToolset
import com.intellij.mcpserver.annotations.McpDescription
import com.intellij.ruby.mcp.util.RubySymbolInfo
import com.intellij.ruby.mcp.util.getSymbolInfo
import kotlinx.serialization.Serializable
import org.jetbrains.plugins.ruby.rails.model.RailsModel

class RailsToolset : McpToolset {

    /**
     * Represents a Rails routing action that handles HTTP requests.
     * Contains information about the controller method that processes the request
     * and the HTTP method (GET, POST, etc.) that this action handles.
     */
    @Serializable
    class RailsRouteAction(
        @McpDescription(
            description = "The Ruby method that handles this route action. Contains information about the controller method including its name, location, and namespace."
        )
        val handler: RubySymbolInfo,
        @McpDescription(
            description = "The HTTP method (GET, HEAD, POST, PUT, DELETE, CONNECT, OPTIONS, TRACE, PATCH) that this action handles. Returns null if the HTTP method could not be determined."
        )
        val httpMethod: HTTPMethod?
    )

    /**
     * Pairs a Rails model with its matching controller, when one exists.
     */
    @Serializable
    class RailsModelInfo(
        @McpDescription(
            description = "The Rails model. Contains symbol information including FQN, file path, and location."
        )
        val model: RubySymbolInfo,
        @McpDescription(
            description = "The Rails controller corresponding to this model. Null if no corresponding controller exists."
        )
        val controller: RubySymbolInfo?
    ) {
        companion object {
            fun fromModel(model: RailsModel): RailsModelInfo? {
                val project = model.module.getProject()
                val psiFile = model.file
                val modelClass = model.rClass
                // Without symbol info for the model class, the whole entry is dropped and the
                // caller gets null.
                val modelSymbolInfo = getSymbolInfo(project, psiFile, modelClass) ?: return null
                val corrController = model.controller
                // A missing controller, or one whose symbol info cannot be resolved, leaves
                // controller null but keeps the model entry.
                val corrControllerSymbolInfo = corrController?.let {
                    // The controller's symbol info is resolved through its own module's project,
                    // not the model's.
                    getSymbolInfo(
                        corrController.module.getProject(),
                        corrController.file,
                        corrController.rClass
                    )
                }
                return RailsModelInfo(modelSymbolInfo, corrControllerSymbolInfo)
            }
        }
    }
}
