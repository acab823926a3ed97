/*
 * Runs the block to build the full list, slices out the requested page, and pairs it with a
 * PageSummary whose cacheKey is the timestamp as text.
 */
package com.intellij.ruby.mcp.util

import com.intellij.mcpserver.mcpFail

const val PAGE_NUMBER_DESCRIPTION = "The number of the page to retrieve, indexed from 1."
const val PAGE_SIZE_DESCRIPTION = "The maximum number of items to return per page."

fun <T> withPagination(
  page: Int,
  page_size: Int,
  timestamp: Long,
  block: () -> List<T>
): PageData<T> {
  if (page_size <= 0) {
    mcpFail("Invalid page_size '$page_size'. Specify a page_size greater than 0. The page_size parameter controls how many items are returned per page.")
  }
  
  val data = block()
  // Rounds the division up, with a floor of one page: 25 items at size 10 give 2 + 1 = 3 pages,
  // and 0 items give 1 page.
  val totalPages = kotlin.math.max(1, data.size / page_size + if (data.size % page_size == 0) 0 else 1)
  
  if (page !in 1..totalPages) {
    mcpFail("Page number '$page' is out of range. Specify a page number between 1 and $totalPages.")
  }
  
  // For page 3 of 25 items at size 10, this takes subList(20, 25), which is five items.
  val items = data.subList((page - 1) * page_size, kotlin.math.min(page * page_size, data.size))
  val summary = PageSummary(page, items.size, totalPages, data.size, timestamp.toString())
  return PageData(summary, items)
}
