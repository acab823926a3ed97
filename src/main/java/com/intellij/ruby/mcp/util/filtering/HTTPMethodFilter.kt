/*
 * Filters HTTP method values by equality. The include and exclude lists of RailsToolset.HTTPMethod
 * are passed straight to the parent, which keeps a method if it equals some include entry (or
 * there are no include entries) and equals no exclude entry.
 */
package com.intellij.ruby.mcp.util.filtering

import com.intellij.ruby.mcp.toolsets.RailsToolset

/**
 * A filter for HTTP methods using exact matching.
 * Provides bidirectional filtering capabilities for HTTP method values.
 */
class HTTPMethodFilter(
  include: List<RailsToolset.HTTPMethod>,
  exclude: List<RailsToolset.HTTPMethod>
) : BidirectionalFilter<RailsToolset.HTTPMethod, RailsToolset.HTTPMethod>(
  include,
  exclude,
  applicator = { filter, httpMethod ->
    filter == httpMethod
  }
) {
  companion object {
    /**
     * Example: with include [GET, POST] and exclude [POST], POST is dropped because the exclude
     * check runs after the include check passes, while GET is kept.
     */
    const val INCLUDED_DESCRIPTION = """
      |Filter objects by corresponding HTTP methods. Only objects that respond to at least one of these HTTP methods will be returned. 
      |Example: [GET, POST] would return objects that handle GET or POST requests. 
      |
      |${BidirectionalPatternMatchingFilter.INPUT_LIST_PROPERTIES}
    """

    const val EXCLUDED_DESCRIPTION = """
      |Filter objects by corresponding HTTP methods. Only objects that do NOT respond to any of these HTTP methods will be returned. 
      |Example: [GET, POST] would return objects that do NOT handle GET or POST requests. 
      |
      |${BidirectionalPatternMatchingFilter.INPUT_LIST_PROPERTIES}
    """
  }
}
