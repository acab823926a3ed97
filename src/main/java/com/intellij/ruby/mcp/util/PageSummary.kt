/*
 * Defines the serializable metadata sent with one page of results: where the page sits, how many
 * items it and the whole collection hold, and a cache key string.
 */
package com.intellij.ruby.mcp.util

import com.intellij.mcpserver.annotations.McpDescription
import kotlinx.serialization.Serializable

/**
 * When built by withPagination, total_pages is at least 1, even for an empty collection.
 */
@Serializable
class PageSummary(
    @property:McpDescription("""The number of the current page, indexed from 1.""") val page: Int,
    @property:McpDescription("""The actual number of items returned on this page.""") val item_count: Int,
    @property:McpDescription("""The total number of pages available in the entire collection with the requested page size.""") val total_pages: Int,
    @property:McpDescription("""The total number of items in the collection.""") val total_items: Int,
    @property:McpDescription("""The cache key of the last update.""") val cacheKey: String,
)
