/*
 * Tests the filters on their own, without a project. It covers include and exclude pattern lists,
 * a route filter that combines a symbol filter, an HTTP method filter and an action count range,
 * and the view filters for controllers.
 */
package com.intellij.ruby.mcp.util.filtering

import com.intellij.ruby.mcp.toolsets.RailsToolset.HTTPMethod
import com.intellij.ruby.mcp.toolsets.RailsToolset.RailsControllerInfo
import com.intellij.ruby.mcp.toolsets.RailsToolset.RailsRouteAction
import com.intellij.ruby.mcp.util.RubySymbolInfo
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FiltersTest {
  /**
   * Every symbol shares one file path, so only FQNs tell the test actions apart.
   */
  private fun symbol(fqn: String) = RubySymbolInfo(fqn, "app/controllers/users_controller.rb", 1, 1)

  /**
   * Empty lists and the full 0..UInt.MAX_VALUE range leave only the given FQNs, methods or count
   * to decide.
   */
  private fun routeFilter(fqns: List<String> = emptyList(), methods: List<HTTPMethod> = emptyList(), count: UIntRange = 0u..UInt.MAX_VALUE) =
    RouteActionsFilter(SymbolInfoFilter(FQNFilter(fqns, emptyList()), PathFilter(emptyList(), emptyList())), HTTPMethodFilter(methods, emptyList()), count)

  @Test
  fun `bidirectional filters include on any match, exclude over include and ignore invalid patterns`() {
    // Patterns are regular expressions and matching ignores case, so "user" matches
    // UsersController; either include pattern is enough, and "Legacy" excludes even an Admin::
    // name.
    val filter = FQNFilter(listOf("^Admin::", "user"), listOf("Legacy"))
    assertTrue(filter.apply("Admin::PostsController"))
    assertTrue(filter.apply("UsersController"))
    assertFalse(filter.apply("PostsController"))
    assertFalse(filter.apply("Admin::LegacyController"))
    // A null value fails once any include pattern is set, but passes when there are only exclude
    // patterns.
    assertFalse(filter.apply(null))
    assertTrue(FQNFilter(emptyList(), listOf("Legacy")).apply(null))
    // "users(" and "[x" are not valid regular expressions and are ignored, which leaves only
    // "/admin/" to include and nothing to exclude.
    val invalidIgnored = PathFilter(listOf("users(", "/admin/"), listOf("[x"))
    assertTrue(invalidIgnored.apply("app/controllers/admin/posts_controller.rb"))
    // This fails because the invalid pattern is skipped, not matched as plain text.
    assertFalse(invalidIgnored.apply("app/controllers/users(_controller.rb"))
  }

  @Test
  fun `route actions filter checks the action count range`() {
    val actions = listOf(RailsRouteAction(symbol("UsersController.show"), HTTPMethod.GET), RailsRouteAction(symbol("UsersController.update"), HTTPMethod.PATCH))
    // Both ends of the count range are inclusive: two actions pass 2..2 and fail both 3.. and
    // 0..1.
    assertTrue(routeFilter(count = 2u..2u).apply(actions))
    assertFalse(routeFilter(count = 3u..UInt.MAX_VALUE).apply(actions))
    assertFalse(routeFilter(count = 0u..1u).apply(actions))
  }

  @Test
  fun `a route without actions passes only when no include filter is set`() {
    assertTrue(routeFilter().apply(emptyList()))
    // Exclude patterns and excluded methods on their own still let a route without actions
    // through.
    assertTrue(RouteActionsFilter(SymbolInfoFilter(FQNFilter(emptyList(), listOf("x")), PathFilter(emptyList(), listOf("y"))),
                                  HTTPMethodFilter(emptyList(), listOf(HTTPMethod.GET)), 0u..UInt.MAX_VALUE).apply(emptyList()))
    // An include filter needs some action to match it, and an empty list has none.
    assertFalse(routeFilter(methods = listOf(HTTPMethod.GET)).apply(emptyList()))
    assertFalse(routeFilter(fqns = listOf("show")).apply(emptyList()))
  }

  @Test
  fun `one action has to pass both filters and none may have an excluded HTTP method`() {
    val actions = listOf(RailsRouteAction(symbol("UsersController.show"), HTTPMethod.GET), RailsRouteAction(symbol("UsersController.destroy"), HTTPMethod.DELETE))
    assertTrue(routeFilter(fqns = listOf("show"), methods = listOf(HTTPMethod.GET)).apply(actions))
    // "show" matches only the GET action, and DELETE belongs to destroy, so both filters must pass
    // on one action, not across two.
    assertFalse(routeFilter(fqns = listOf("show"), methods = listOf(HTTPMethod.DELETE)).apply(actions))
    fun excluding(method: HTTPMethod) = RouteActionsFilter(SymbolInfoFilter(FQNFilter(emptyList(), emptyList()), PathFilter(emptyList(), emptyList())),
                                                           HTTPMethodFilter(emptyList(), listOf(method)), 0u..UInt.MAX_VALUE)
    // An excluded method rejects the whole route if any action has it; no action here uses PATCH.
    assertFalse(excluding(HTTPMethod.DELETE).apply(actions))
    assertTrue(excluding(HTTPMethod.PATCH).apply(actions))
  }

  @Test
  fun `view filters look at views, partials and layouts`() {
    val layoutOnly = Triple(emptyList<String>(), emptyList<String>(), listOf("layouts/users.html.erb"))
    val none = Triple(emptyList<String>(), emptyList<String>(), emptyList<String>())
    val partialOnly = Triple(emptyList<String>(), listOf("users/_form.html.erb"), emptyList<String>())
    fun ViewFilter.on(views: Triple<List<String>, List<String>, List<String>>) = apply(views.first, views.second, views.third)
    // Each list holds one result per ViewFilter entry, in declaration order, for a controller with
    // only a layout, only a partial, or nothing.
    assertEquals(listOf(true, true, false, false, false), ViewFilter.entries.map { it.on(layoutOnly) })
    assertEquals(listOf(true, false, true, false, false), ViewFilter.entries.map { it.on(partialOnly) })
    assertEquals(listOf(false, false, false, false, true), ViewFilter.entries.map { it.on(none) })

    fun controller(views: Triple<List<String>, List<String>, List<String>>) =
      RailsControllerInfo(symbol("UsersController"), false, views.first, views.second, views.third, null)
    val filter = IncludedViewsFilter(listOf(ViewFilter.HAS_LAYOUTS, ViewFilter.HAS_NO_VIEW), listOf(ViewFilter.HAS_PARTIAL_VIEW))
    // The layout-only controller passes HAS_LAYOUTS and the empty one passes HAS_NO_VIEW, while
    // the partial-only one matches no include and is also excluded.
    assertEquals(listOf(true, true, false), listOf(layoutOnly, none, partialOnly).map { filter.apply(controller(it)) })
    // Exclusion wins: the layout would include this controller, but its partial excludes it.
    assertFalse(filter.apply(controller(Triple(emptyList(), listOf("users/_form.html.erb"), listOf("layouts/users.html.erb")))))
  }
}
