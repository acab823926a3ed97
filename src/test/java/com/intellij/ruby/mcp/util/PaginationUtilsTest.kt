/*
 * Checks withPagination on the numbers 1 to 25 with pages of ten, and its McpFailure messages for
 * a page size of zero and for page 4 of 3.
 */
package com.intellij.ruby.mcp.util

import com.intellij.mcpserver.McpFailure
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PaginationUtilsTest {
  private val items = (1..25).toList()

  @Test
  fun `pages are counted up and the last page is clipped`() {
    // Page 3 starts at item 21 and holds only five items; 25 items make three pages, and the key
    // 42 comes back as the string "42".
    val last = withPagination(3, 10, 42L) { items }
    assertEquals(listOf(21, 22, 23, 24, 25), last.items)
    assertEquals(listOf(3, 5, 3, 25, "42"), last.summary.let { listOf(it.page, it.item_count, it.total_pages, it.total_items, it.cacheKey) })
    // An empty list still counts as one page.
    assertEquals(1, withPagination(1, 10, 0L) { emptyList<Int>() }.summary.total_pages)
  }

  @Test
  fun `a page size below 1 and a page out of range fail`() {
    assertEquals("Invalid page_size '0'. Specify a page_size greater than 0. The page_size parameter controls how many items are returned per page.",
                 assertThrows<McpFailure> { withPagination(1, 0, 0L) { items } }.message)
    assertEquals("Page number '4' is out of range. Specify a page number between 1 and 3.",
                 assertThrows<McpFailure> { withPagination(4, 10, 0L) { items } }.message)
  }
}
