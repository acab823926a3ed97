/*
 * Records usage statistics for six Rails MCP tools through the IntelliJ feature usage event log.
 * Each tool has one public log method. It takes that tool's paging values, filter counts and
 * filter enum choices, and emits one vararg event in the "ruby.mcp.rails" group, stamped with the
 * matching RailsToolName. Field descriptors are declared once and shared between events. Each
 * event carries only the fields listed at its registration, so a field must be added there before
 * a log method can send it.
 */
package com.intellij.ruby.mcp.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.ruby.mcp.toolsets.RailsToolset.HTTPMethod
import com.intellij.ruby.mcp.util.filtering.AbstractFilter
import com.intellij.ruby.mcp.util.filtering.ControllerFilter
import com.intellij.ruby.mcp.util.filtering.LayoutFilter
import com.intellij.ruby.mcp.util.filtering.ModelFilter
import com.intellij.ruby.mcp.util.filtering.PartialFilter
import com.intellij.ruby.mcp.util.filtering.ViewFilter

/**
 * Singleton counter collector; the statistics platform reads its events through getGroup.
 */
object RailsMcpUsageCollector : CounterUsagesCollector() {
    /**
     * The group id and version identify this event scheme; changes to the events or their fields
     * are normally paired with a version bump.
     */
    private val GROUP = EventLogGroup("ruby.mcp.rails", 1)

    /**
     * Each log method hard-codes its own constant, so the tool_name value always matches the event
     * id it is sent with.
     */
    enum class RailsToolName {
        GET_RAILS_ROUTES, GET_RAILS_MODELS, GET_RAILS_CONTROLLERS, GET_RAILS_HELPERS, GET_RAILS_VIEWS, GET_RAILS_MAILERS
    }

    /**
     * Kotlin initializes object properties in textual order, so every field must stay declared
     * above the registerVarargEvent calls that reference it.
     */
    private val TOOL_NAME = EventFields.Enum<RailsToolName>("tool_name")

    // Common fields

    private val PAGE = EventFields.Int("page")
    /**
     * Page and page size are forwarded exactly as the caller passes them; no range check happens
     * here.
     */
    private val PAGE_SIZE = EventFields.Int("page_size")

    /**
     * The two path counts are registered only on the routes and views events.
     */
    private val PATH_INCLUDE_FILTER_COUNT = EventFields.Int("path_include_filter_count")
    private val PATH_EXCLUDE_FILTER_COUNT = EventFields.Int("path_exclude_filter_count")
    /**
     * The FQN counts are carried by all six events. Only the number of patterns is recorded, never
     * the patterns themselves.
     */
    private val FQN_INCLUDE_FILTER_COUNT = EventFields.Int("fqn_include_filter_count")
    private val FQN_EXCLUDE_FILTER_COUNT = EventFields.Int("fqn_exclude_filter_count")
    /**
     * The directory counts are also shared by all six events.
     */
    private val DIR_INCLUDE_FILTER_COUNT = EventFields.Int("dir_include_filter_count")
    private val DIR_EXCLUDE_FILTER_COUNT = EventFields.Int("dir_exclude_filter_count")

    // Routes-specific fields

    private val MIN_ACTION_COUNT = EventFields.Int("min_action_count")
    /**
     * The minimum and maximum action counts belong only to the routes event.
     */
    private val MAX_ACTION_COUNT = EventFields.Int("max_action_count")

    /**
     * Each selected HTTP method is written as its enum constant name, so renaming a HTTPMethod
     * constant changes the logged values.
     */
    private val INCLUDED_HTTP_METHODS =
        EventFields.EnumList<HTTPMethod>("included_http_methods") { it.name }
    private val EXCLUDED_HTTP_METHODS =
        EventFields.EnumList<HTTPMethod>("excluded_http_methods") { it.name }

    // Models-specific fields

    private val CONTROLLER_FILTER = EventFields.Enum<ControllerFilter>("controller_filter")

    // Controllers-specific fields

    private val INCLUDED_VIEW_FILTERS =
        EventFields.EnumList<ViewFilter>("included_view_filters") { it.name }
    /**
     * The included and excluded view filter lists are sent only with the controllers event and are
     * written by constant name.
     */
    private val EXCLUDED_VIEW_FILTERS =
        EventFields.EnumList<ViewFilter>("excluded_view_filters") { it.name }
    /**
     * ABSTRACT_FILTER and MODEL_FILTER each hold a single enum choice rather than a list, and both
     * belong to the controllers event.
     */
    private val ABSTRACT_FILTER = EventFields.Enum<AbstractFilter>("abstract_filter")
    private val MODEL_FILTER = EventFields.Enum<ModelFilter>("model_filter")

    // Views-specific fields

    private val PARTIALITY_FILTER = EventFields.Enum<PartialFilter>("partiality_filter")
    /**
     * LAYOUT_FILTER and PARTIALITY_FILTER are registered only on the views event.
     */
    private val LAYOUT_FILTER = EventFields.Enum<LayoutFilter>("layout_filter")

    // Events

    private val GET_RAILS_ROUTES_CALLED = GROUP.registerVarargEvent(
        "get_rails_routes.called",
        TOOL_NAME, PAGE, PAGE_SIZE, PATH_INCLUDE_FILTER_COUNT, PATH_EXCLUDE_FILTER_COUNT,
        FQN_INCLUDE_FILTER_COUNT, FQN_EXCLUDE_FILTER_COUNT, DIR_INCLUDE_FILTER_COUNT, DIR_EXCLUDE_FILTER_COUNT,
        MIN_ACTION_COUNT, MAX_ACTION_COUNT, INCLUDED_HTTP_METHODS, EXCLUDED_HTTP_METHODS
    )
    /**
     * CONTROLLER_FILTER is shared by the models and views events, so both report it under the same
     * field name.
     */
    private val GET_RAILS_MODELS_CALLED = GROUP.registerVarargEvent(
        "get_rails_models.called",
        TOOL_NAME, PAGE, PAGE_SIZE, FQN_INCLUDE_FILTER_COUNT, FQN_EXCLUDE_FILTER_COUNT,
        DIR_INCLUDE_FILTER_COUNT, DIR_EXCLUDE_FILTER_COUNT, CONTROLLER_FILTER
    )
    /**
     * The controllers event has the widest set of enum fields: two view filter lists plus the
     * abstract and model choices.
     */
    private val GET_RAILS_CONTROLLERS_CALLED = GROUP.registerVarargEvent(
        "get_rails_controllers.called",
        TOOL_NAME, PAGE, PAGE_SIZE, FQN_INCLUDE_FILTER_COUNT, FQN_EXCLUDE_FILTER_COUNT,
        DIR_INCLUDE_FILTER_COUNT, DIR_EXCLUDE_FILTER_COUNT, INCLUDED_VIEW_FILTERS, EXCLUDED_VIEW_FILTERS,
        ABSTRACT_FILTER, MODEL_FILTER
    )
    /**
     * The helpers and mailers events register identical field sets; only the event id and the
     * tool_name value tell them apart.
     */
    private val GET_RAILS_HELPERS_CALLED = GROUP.registerVarargEvent(
        "get_rails_helpers.called",
        TOOL_NAME, PAGE, PAGE_SIZE, FQN_INCLUDE_FILTER_COUNT, FQN_EXCLUDE_FILTER_COUNT,
        DIR_INCLUDE_FILTER_COUNT, DIR_EXCLUDE_FILTER_COUNT
    )
    /**
     * The views event lists its fields in a different order from the others, but its log call
     * supplies the same set.
     */
    private val GET_RAILS_VIEWS_CALLED = GROUP.registerVarargEvent(
        "get_rails_views.called",
        TOOL_NAME, PAGE, PAGE_SIZE, PARTIALITY_FILTER, LAYOUT_FILTER, CONTROLLER_FILTER, PATH_INCLUDE_FILTER_COUNT,
        PATH_EXCLUDE_FILTER_COUNT, FQN_INCLUDE_FILTER_COUNT, FQN_EXCLUDE_FILTER_COUNT, DIR_INCLUDE_FILTER_COUNT,
        DIR_EXCLUDE_FILTER_COUNT
    )
    /**
     * The mailers event has the same paging and FQN/directory count fields as the helpers event.
     */
    private val GET_RAILS_MAILERS_CALLED = GROUP.registerVarargEvent(
        "get_rails_mailers.called",
        TOOL_NAME, PAGE, PAGE_SIZE, FQN_INCLUDE_FILTER_COUNT, FQN_EXCLUDE_FILTER_COUNT,
        DIR_INCLUDE_FILTER_COUNT, DIR_EXCLUDE_FILTER_COUNT
    )

    /**
     * Exposes the single group that holds all six events.
     */
    override fun getGroup(): EventLogGroup = GROUP

    /**
     * Callers pass counts, not patterns. For example, two include path globs and none excluded are
     * passed as pathIncludeFilterCount = 2 and pathExcludeFilterCount = 0.
     */
    fun logGetRailsRoutesCall(
        page: Int,
        pageSize: Int,
        pathIncludeFilterCount: Int,
        pathExcludeFilterCount: Int,
        fqnIncludeFilterCount: Int,
        fqnExcludeFilterCount: Int,
        dirIncludeFilterCount: Int,
        dirExcludeFilterCount: Int,
        minActionCount: Int,
        maxActionCount: Int,
        includedHttpMethods: List<HTTPMethod>,
        excludedHttpMethods: List<HTTPMethod>
    ) {
        // Every field in this call must be among those registered for GET_RAILS_ROUTES_CALLED;
        // TOOL_NAME is fixed rather than taken from a parameter.
        GET_RAILS_ROUTES_CALLED.log(
            TOOL_NAME.with(RailsToolName.GET_RAILS_ROUTES),
            PAGE.with(page),
            PAGE_SIZE.with(pageSize),
            PATH_INCLUDE_FILTER_COUNT.with(pathIncludeFilterCount),
            PATH_EXCLUDE_FILTER_COUNT.with(pathExcludeFilterCount),
            FQN_INCLUDE_FILTER_COUNT.with(fqnIncludeFilterCount),
            FQN_EXCLUDE_FILTER_COUNT.with(fqnExcludeFilterCount),
            DIR_INCLUDE_FILTER_COUNT.with(dirIncludeFilterCount),
            DIR_EXCLUDE_FILTER_COUNT.with(dirExcludeFilterCount),
            MIN_ACTION_COUNT.with(minActionCount),
            MAX_ACTION_COUNT.with(maxActionCount),
            INCLUDED_HTTP_METHODS.with(includedHttpMethods),
            EXCLUDED_HTTP_METHODS.with(excludedHttpMethods)
        )
    }

    /**
     * Records one models query. Its only enum choice is the controller filter.
     */
    fun logGetRailsModelsCall(
        page: Int,
        pageSize: Int,
        fqnIncludeFilterCount: Int,
        fqnExcludeFilterCount: Int,
        dirIncludeFilterCount: Int,
        dirExcludeFilterCount: Int,
        controllerFilter: ControllerFilter
    ) {
        // Sends the models event with the tool name fixed to GET_RAILS_MODELS.
        GET_RAILS_MODELS_CALLED.log(
            TOOL_NAME.with(RailsToolName.GET_RAILS_MODELS),
            PAGE.with(page),
            PAGE_SIZE.with(pageSize),
            FQN_INCLUDE_FILTER_COUNT.with(fqnIncludeFilterCount),
            FQN_EXCLUDE_FILTER_COUNT.with(fqnExcludeFilterCount),
            DIR_INCLUDE_FILTER_COUNT.with(dirIncludeFilterCount),
            DIR_EXCLUDE_FILTER_COUNT.with(dirExcludeFilterCount),
            CONTROLLER_FILTER.with(controllerFilter)
        )
    }

    /**
     * Records one controllers query. The two view filter lists are passed through as given, so an
     * empty list is logged as an empty list.
     */
    fun logGetRailsControllersCall(
        page: Int,
        pageSize: Int,
        fqnIncludeFilterCount: Int,
        fqnExcludeFilterCount: Int,
        dirIncludeFilterCount: Int,
        dirExcludeFilterCount: Int,
        includedViewFilters: List<ViewFilter>,
        excludedViewFilters: List<ViewFilter>,
        abstractFilter: AbstractFilter,
        modelFilter: ModelFilter
    ) {
        // Sends the controllers event. Its field list must stay in step with the registration of
        // GET_RAILS_CONTROLLERS_CALLED.
        GET_RAILS_CONTROLLERS_CALLED.log(
            TOOL_NAME.with(RailsToolName.GET_RAILS_CONTROLLERS),
            PAGE.with(page),
            PAGE_SIZE.with(pageSize),
            FQN_INCLUDE_FILTER_COUNT.with(fqnIncludeFilterCount),
            FQN_EXCLUDE_FILTER_COUNT.with(fqnExcludeFilterCount),
            DIR_INCLUDE_FILTER_COUNT.with(dirIncludeFilterCount),
            DIR_EXCLUDE_FILTER_COUNT.with(dirExcludeFilterCount),
            INCLUDED_VIEW_FILTERS.with(includedViewFilters),
            EXCLUDED_VIEW_FILTERS.with(excludedViewFilters),
            ABSTRACT_FILTER.with(abstractFilter),
            MODEL_FILTER.with(modelFilter)
        )
    }

    /**
     * Records one helpers query using only paging values and FQN/directory counts.
     */
    fun logGetRailsHelpersCall(
        page: Int,
        pageSize: Int,
        fqnIncludeFilterCount: Int,
        fqnExcludeFilterCount: Int,
        dirIncludeFilterCount: Int,
        dirExcludeFilterCount: Int
    ) {
        GET_RAILS_HELPERS_CALLED.log(
            TOOL_NAME.with(RailsToolName.GET_RAILS_HELPERS),
            PAGE.with(page),
            PAGE_SIZE.with(pageSize),
            FQN_INCLUDE_FILTER_COUNT.with(fqnIncludeFilterCount),
            FQN_EXCLUDE_FILTER_COUNT.with(fqnExcludeFilterCount),
            DIR_INCLUDE_FILTER_COUNT.with(dirIncludeFilterCount),
            DIR_EXCLUDE_FILTER_COUNT.with(dirExcludeFilterCount)
        )
    }

    /**
     * Records one views query. Note that the three enum filters come before the counts in this
     * parameter list.
     */
    fun logGetRailsViewsCall(
        page: Int,
        pageSize: Int,
        partialityFilter: PartialFilter,
        layoutFilter: LayoutFilter,
        controllerFilter: ControllerFilter,
        pathIncludeFilterCount: Int,
        pathExcludeFilterCount: Int,
        fqnIncludeFilterCount: Int,
        fqnExcludeFilterCount: Int,
        dirIncludeFilterCount: Int,
        dirExcludeFilterCount: Int
    ) {
        // Sends the views event. It is the only event that carries both the path counts and the
        // partiality/layout choices.
        GET_RAILS_VIEWS_CALLED.log(
            TOOL_NAME.with(RailsToolName.GET_RAILS_VIEWS),
            PAGE.with(page),
            PAGE_SIZE.with(pageSize),
            PARTIALITY_FILTER.with(partialityFilter),
            LAYOUT_FILTER.with(layoutFilter),
            CONTROLLER_FILTER.with(controllerFilter),
            PATH_INCLUDE_FILTER_COUNT.with(pathIncludeFilterCount),
            PATH_EXCLUDE_FILTER_COUNT.with(pathExcludeFilterCount),
            FQN_INCLUDE_FILTER_COUNT.with(fqnIncludeFilterCount),
            FQN_EXCLUDE_FILTER_COUNT.with(fqnExcludeFilterCount),
            DIR_INCLUDE_FILTER_COUNT.with(dirIncludeFilterCount),
            DIR_EXCLUDE_FILTER_COUNT.with(dirExcludeFilterCount)
        )
    }

    /**
     * Records one mailers query. Its parameters match logGetRailsHelpersCall exactly.
     */
    fun logGetRailsMailersCall(
        page: Int,
        pageSize: Int,
        fqnIncludeFilterCount: Int,
        fqnExcludeFilterCount: Int,
        dirIncludeFilterCount: Int,
        dirExcludeFilterCount: Int
    ) {
        // Sends the mailers event with the tool name fixed to GET_RAILS_MAILERS.
        GET_RAILS_MAILERS_CALLED.log(
            TOOL_NAME.with(RailsToolName.GET_RAILS_MAILERS),
            PAGE.with(page),
            PAGE_SIZE.with(pageSize),
            FQN_INCLUDE_FILTER_COUNT.with(fqnIncludeFilterCount),
            FQN_EXCLUDE_FILTER_COUNT.with(fqnExcludeFilterCount),
            DIR_INCLUDE_FILTER_COUNT.with(dirIncludeFilterCount),
            DIR_EXCLUDE_FILTER_COUNT.with(dirExcludeFilterCount)
        )
    }
}
