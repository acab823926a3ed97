package com.intellij.ruby.mcp.util

import com.intellij.mcpserver.annotations.McpDescription

import kotlinx.serialization.Serializable

/**
 * Represents a paginated response containing a collection of items with pagination metadata.
 *
 * @param T The type of items in this page
 * @property summary Pagination metadata including page number and item counts
 * @property items The actual data items for this page
 */
@Serializable
class PageData<T>(
  @McpDescription("Pagination metadata including the current page number (1-indexed), number of items on this page, " +
    "total number of pages, and total number of items in the collection.")
  val summary: PageSummary,

  @McpDescription("The actual data items for this page. This is the primary content - use these items " +
    "for analysis, processing, or answering queries about the data.")
  val items: List<T>,
)
