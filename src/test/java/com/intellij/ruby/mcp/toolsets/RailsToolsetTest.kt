/*
 * Calls each Rails tool as the server runner does, with a fresh RailsToolset and the project in
 * the coroutine context, against the sample app in samples/rails-app. Most tests read an
 * unfiltered first page of up to ten items, then repeat the call with filters and check what
 * remains. Two others read the logged event line from standard error, or expect an McpFailure for
 * an empty folder.
 */
package com.intellij.ruby.mcp.toolsets

import com.intellij.mcpserver.McpFailure
import com.intellij.mcpserver.ProjectContextElement
import com.intellij.openapi.project.Project
import com.intellij.ruby.mcp.toolsets.RailsToolset.HTTPMethod
import com.intellij.ruby.mcp.util.RubySymbolInfo
import com.intellij.ruby.mcp.util.filtering.AbstractFilter
import com.intellij.ruby.mcp.util.filtering.ControllerFilter
import com.intellij.ruby.mcp.util.filtering.LayoutFilter
import com.intellij.ruby.mcp.util.filtering.ModelFilter
import com.intellij.ruby.mcp.util.filtering.PartialFilter
import com.intellij.ruby.mcp.util.filtering.ViewFilter
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path

/** Each tool called as the MCP server calls it, with the sample Rails app open as the project. */
class RailsToolsetTest {
  /**
   * Project resolves the folder against the working directory, so the default finds the sample app
   * only when tests run from the repository root.
   */
  private fun <T> call(folder: Path = Path.of("samples/rails-app"), tool: suspend RailsToolset.() -> T): T =
    runBlocking(ProjectContextElement(Project(folder))) { RailsToolset().tool() }

  /**
   * One string per symbol compares name and position together, for example "UsersController.show
   * app/controllers/users_controller.rb:6:3".
   */
  private fun RubySymbolInfo.where() = "$fqn $filePath:$line:$column"

  @Test
  fun `get_rails_routes lists each path once with its actions`() {
    val routes = call { get_rails_routes(1, 10) }.items
    assertEquals(listOf("/admin/posts", "/admin/posts/:post_id", "/reports/summary", "/users", "/users/:id"), routes.map { it.path })
    assertEquals(
      listOf(
        "UsersController.show app/controllers/users_controller.rb:6:3 GET",
        "UsersController.update app/controllers/users_controller.rb:15:3 PATCH",
        "UsersController.destroy app/controllers/users_controller.rb:19:3 DELETE",
      ),
      routes.single { it.path == "/users/:id" }.actions.map { "${it.handler.where()} ${it.httpMethod}" })
    assertEquals(emptyList<Any>(), routes.single { it.path == "/reports/summary" }.actions)

    // The pattern "users" keeps /users and /users/:id, and the minimum of three actions then
    // leaves only /users/:id, which has three actions.
    val filtered = call { get_rails_routes(1, 10, included_route_path_filters = listOf("users"), min_action_count = 3u) }
    assertEquals(listOf("/users/:id"), filtered.items.map { it.path })
  }

  @Test
  fun `get_rails_models lists models in FQN order with their controllers`() {
    val models = call { get_rails_models(1, 10) }.items
    // Models come in FQN order, and a model with no controller gives null.
    assertEquals(
      listOf("Admin::Post app/models/admin/post.rb:2:3" to "Admin::PostsController", "ApplicationRecord app/models/application_record.rb:1:1" to null,
             "Comment app/models/comment.rb:1:1" to null, "User app/models/user.rb:1:1" to "UsersController"),
      models.map { it.model.where() to it.controller?.fqn })

    // "^Admin::" is a regular expression anchored at the start, so it drops Admin::Post;
    // WITH_CONTROLLER_ONLY then drops ApplicationRecord and Comment, whose controllers are null
    // above.
    val filtered = call { get_rails_models(1, 10, excluded_fqn_filters = listOf("^Admin::"), controller_filter = ControllerFilter.WITH_CONTROLLER_ONLY) }
    assertEquals(listOf("User"), filtered.items.map { it.model.fqn })
  }

  @Test
  fun `get_rails_controllers lists controllers with their views, layouts and model`() {
    val controllers = call { get_rails_controllers(1, 10) }.items
    assertEquals(listOf("Admin::PostsController", "ApplicationController", "ReportsController", "UsersController"), controllers.map { it.controller.fqn })
    val users = controllers.last()
    assertEquals(listOf("app/views/users/index.html.erb", "app/views/users/show.html.erb"), users.managedViews)
    assertEquals(listOf("app/views/users/_form.html.erb"), users.managedPartialViews)
    assertEquals(listOf("app/views/layouts/users.html.erb"), users.managedLayouts)
    assertEquals("User app/models/user.rb:1:1", users.model?.where())
    assertEquals(listOf(false, true, false, false), controllers.map { it.isAbstract })

    // Excluding HAS_PARTIAL_VIEW drops UsersController for its _form partial, and
    // NON_ABSTRACT_ONLY drops ApplicationController; ReportsController fails one of the three
    // filters, which leaves Admin::PostsController.
    val filtered = call {
      get_rails_controllers(1, 10, excluded_view_filters = listOf(ViewFilter.HAS_PARTIAL_VIEW), abstract_filter = AbstractFilter.NON_ABSTRACT_ONLY,
                            model_filter = ModelFilter.WITH_MODEL_ONLY)
    }
    assertEquals(listOf("Admin::PostsController"), filtered.items.map { it.controller.fqn })
  }

  @Test
  fun `get_rails_helpers lists helper modules`() {
    val helpers = call { get_rails_helpers(1, 10) }.items
    assertEquals(
      listOf("Admin::PostsHelper app/helpers/admin/posts_helper.rb:1:1", "ApplicationHelper app/helpers/application_helper.rb:1:1",
             "UsersHelper app/helpers/users_helper.rb:1:1"),
      helpers.map { it.where() })
    // "/admin/" is matched against the helper's file path and removes Admin::PostsHelper; "user"
    // matches UsersHelper despite the capital U, so FQN patterns ignore case.
    assertEquals(listOf("UsersHelper"), call { get_rails_helpers(1, 10, excluded_directory_filters = listOf("/admin/"), included_fqn_filters = listOf("user")) }.items.map { it.fqn })
  }

  @Test
  fun `get_rails_views lists views and layouts with their controllers`() {
    // Views and layouts share one list in path order; a partial's file name starts with an
    // underscore, and shared/_footer has no controller.
    val views = call { get_rails_views(1, 10) }.items
    assertEquals(
      listOf(
        "app/views/admin/posts/index.html.erb false false Admin::PostsController",
        "app/views/layouts/application.html.erb false true ApplicationController",
        "app/views/layouts/users.html.erb false true UsersController",
        "app/views/shared/_footer.html.erb true false null",
        "app/views/users/_form.html.erb true false UsersController",
        "app/views/users/index.html.erb false false UsersController",
        "app/views/users/show.html.erb false false UsersController",
      ),
      views.map { "${it.relativePath} ${it.isPartial} ${it.isLayout} ${it.controller?.fqn}" })

    // The non-partial, non-layout views with a controller are admin/posts/index, users/index and
    // users/show; the "show" pattern removes users/show, and the "/admin/" controller directory
    // removes the admin view.
    val filtered = call {
      get_rails_views(1, 10, PartialFilter.NON_PARTIAL_ONLY, LayoutFilter.NON_LAYOUT_ONLY, ControllerFilter.WITH_CONTROLLER_ONLY, listOf("\\.erb$"), listOf("show"),
                      listOf("Controller"), excluded_controller_directory_filters = listOf("/admin/"))
    }
    assertEquals(listOf("app/views/users/index.html.erb"), filtered.items.map { it.relativePath })
  }

  @Test
  fun `get_rails_mailers lists mailer classes`() {
    val mailers = call { get_rails_mailers(1, 10) }.items
    assertEquals(listOf("ApplicationMailer app/mailers/application_mailer.rb:1:1", "UserMailer app/mailers/user_mailer.rb:1:1"), mailers.map { it.where() })
    assertEquals(listOf("UserMailer"), call { get_rails_mailers(1, 10, included_fqn_filters = listOf("^User")) }.items.map { it.fqn })
  }

  @Test
  fun `each call logs its event with the filter counts and choices`() {
    val err = System.err
    val log = ByteArrayOutputStream()
    // Autoflush makes each println reach the buffer at once, because the tool writes its event to
    // standard error.
    System.setErr(PrintStream(log, true))
    try {
      // Passed by position: two included path patterns, one excluded FQN pattern, an action count
      // from 1 to UInt.MAX_VALUE, and included and excluded HTTP methods.
      call { get_rails_routes(1, 3, listOf("users", "posts"), emptyList(), emptyList(), listOf("Legacy"), emptyList(), emptyList(), 1u,
                              UInt.MAX_VALUE, listOf(HTTPMethod.GET), listOf(HTTPMethod.DELETE, HTTPMethod.PUT)) }
    }
    finally {
      // Restoring in finally means a failing call cannot leave standard error captured for later
      // tests.
      System.setErr(err)
    }
    // Only the number of patterns in each list is logged, not the patterns; UInt.MAX_VALUE, logged
    // as an Int, shows as -1 because 4294967295 has all 32 bits set.
    assertEquals(
      "get_rails_routes.called tool_name=GET_RAILS_ROUTES page=1 page_size=3 path_include_filter_count=2 path_exclude_filter_count=0 " +
      "fqn_include_filter_count=0 fqn_exclude_filter_count=1 dir_include_filter_count=0 dir_exclude_filter_count=0 " +
      "min_action_count=1 max_action_count=-1 included_http_methods=[GET] excluded_http_methods=[DELETE,PUT]",
      log.toString().trim())
  }

  @Test
  fun `a folder without config routes is not a Rails project`(@TempDir folder: Path) {
    // The empty temporary folder has no config/routes.rb, and that file is what makes a folder a
    // Rails app.
    val failure = assertThrows<McpFailure> { call(folder) { get_rails_mailers(1, 10) } }
    assertTrue(failure.message!!.startsWith("The current project is not a Rails project."))
  }
}
