/*
 * Renders each variable URL path segment as a colon before its name, so a variable named id
 * becomes ":id".
 */
package com.intellij.ruby.mcp.toolsets

import com.intellij.microservices.url.UrlPath

internal class RailsRouteRenderer : UrlPath.PathSegmentRenderer {
  override fun visitVariable(variable: UrlPath.PathSegment.Variable): String {
    return ":${variable.variableName}"
  }
}
