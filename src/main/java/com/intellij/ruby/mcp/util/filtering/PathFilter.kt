/*
 * Matches paths against include and exclude regular expression lists by passing both lists to
 * BidirectionalPatternMatchingFilter with one regex option added. The companion holds the text
 * shown to callers for each list, with examples and with the shared list rules spliced in from the
 * base class.
 */
package com.intellij.ruby.mcp.util.filtering

/**
 * IGNORE_CASE is the only option passed, so a '.ERB' pattern and a '.erb' pattern select the same
 * paths, as the descriptions below tell callers.
 */
internal class PathFilter(include: List<String>, exclude: List<String>)
  : BidirectionalPatternMatchingFilter(include, exclude, setOf(RegexOption.IGNORE_CASE)) {

  companion object {
    /**
     * The string template is allowed in a const val only because INPUT_LIST_PROPERTIES is itself a
     * compile-time constant.
     */
    const val INCLUDED_DESCRIPTION = """
      |Filter paths with regular expressions (case insensitive, tested against the entire path using find semantics, 
      |like matches anywhere in the string). The path can be any path including a URL or a filepath (relative to the project root). Returns 
      |only symbols whose project root relative path contains a match of at least one (OR logic) of these regular expressions. Since 
      |the full path includes the filename and extension, you can filter by file format (e.g., '.erb', '.txt', '.rb').
      |Invalid patterns are ignored. 
      |
      |COMMON PATTERNS:
      |  - Include directory: ['/views/'] includes any path that contains a 'views' directory.
      |  - Include file in directory: ['/views/', '.erb'] includes every '.erb' file in a 'views' directory.
      |  - Include file extension: [".rb", ".erb"] includes all Ruby and ERB files.
      |
      |${BidirectionalPatternMatchingFilter.INPUT_LIST_PROPERTIES}
    """
    /**
     * Only the pattern examples differ from the include text.
     */
    const val EXCLUDED_DESCRIPTION = """
      |Filter paths with regular expressions (case insensitive, tested against the entire path using find semantics, 
      |like matches anywhere in the string). The path can be any path including a URL or a filepath (relative to the project root). Returns 
      |only symbols whose project root relative path contains a match of at least one (OR logic) of these regular expressions. Since 
      |the full path includes the filename and extension, you can filter by file format (e.g., '.erb', '.txt', '.rb').
      |Invalid patterns are ignored. 
      |
      |COMMON PATTERNS:
      |  - Exclude directories: ['/test/', '/spec/'] excludes any path that contains any of the listed directories.
      |  - Exclude file in directory: ['/test/', '.txt'] excludes every '.txt' file in the 'test' directory.
      |
      |${BidirectionalPatternMatchingFilter.INPUT_LIST_PROPERTIES}
  """
  }
}
