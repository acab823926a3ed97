/*
 * Case-insensitive regex filter over fully qualified name strings. The parent compiles the include
 * and exclude patterns once at construction and drops any that fail to compile. apply then keeps a
 * name if it contains a match for some include pattern, or if no include patterns remain, and if
 * it contains a match for no exclude pattern. A null name passes only when the compiled include
 * list is empty.
 */
package com.intellij.ruby.mcp.util.filtering

/**
 * A filter for regex-based pattern matching on fully qualified names (FQNs).
 * Extends BidirectionalPatternMatchingFilter with case-insensitive FQN matching.
 */
class FQNFilter(include: List<String>, exclude: List<String>) : BidirectionalPatternMatchingFilter(
  include,
  exclude,
  setOf(RegexOption.IGNORE_CASE)
) {
  companion object {
    /**
     * The ${'$'} template inserts a literal dollar sign, so 'Internal$' shows up as an end anchor
     * instead of starting a string template; every line begins with a | margin marker.
     */
    const val INCLUDED_DESCRIPTION = """
      |Filter symbols by FQN with regular expressions (case insensitive, tested against the entire FQN using find semantics, like matches anywhere in the string). Returns only symbols 
      |whose FQN contains a match of at least one (OR logic) of these regular expressions. Invalid patterns are ignored.
      |
      |FQN examples: 'User', 'Admin::UserController', 'App::CI::BaseController.method'.
      |
      |COMMON PATTERNS:
      |  - Include namespace: '^Test::' includes anything starting with Test::
      |  - Include pattern: 'Legacy' includes 'LegacyUser', 'Admin::LegacyController'
      |  - Include suffix: 'Internal${'$'}' includes classes ending with Internal
      |  - Include internal namespace: '::Internal::' includes 'Foo::Internal::Bar'
      |
      |${BidirectionalPatternMatchingFilter.INPUT_LIST_PROPERTIES}
    """

    /**
     * Worked example: with exclude ['^Test::'] and no include, 'test::Foo' is dropped because
     * IGNORE_CASE lets ^Test:: match it, while 'App::Test::Foo' is kept because ^ anchors the
     * match to the start of the name.
     */
    const val EXCLUDED_DESCRIPTION = """
      |Filter symbols by FQN with regular expressions (case insensitive, tested against the entire FQN using find semantics, like matches anywhere in the string). Returns only symbols 
      |whose FQN does NOT contain a match of any (OR logic) of these regular expressions. Invalid patterns are ignored.
      |
      |FQN examples: 'User', 'Admin::UserController', 'App::CI::BaseController.method'.
      |
      |COMMON PATTERNS:
      |  - Exclude namespace: '^Test::' excludes anything starting with Test::
      |  - Exclude pattern: 'Legacy' excludes 'LegacyUser', 'Admin::LegacyController'
      |  - Exclude suffix: 'Internal${'$'}' excludes classes ending with Internal
      |  - Exclude internal namespace: '::Internal::' excludes 'Foo::Internal::Bar'
      |
      |${BidirectionalPatternMatchingFilter.INPUT_LIST_PROPERTIES}
    """
  }
}
