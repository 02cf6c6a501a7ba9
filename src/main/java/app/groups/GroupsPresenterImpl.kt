/*
 * Presents the unit groups. Each successful load of unit states rebuilds the group list and a map
 * of units by id, which getUnit serves to the rows, and every unit update event starts a new load.
 * Attaching the view checks the promo flag, the one-time tip setting and the hosting mode. Most
 * menu actions post an analytics event, then hand off to a navigator or to the promo use cases.
 * Removing a group turns the loaded units into a state map, which goes to the sync task with the
 * last hosting mode read.
 */
package app.groups

import analytics.Analytics
import app.alert.Navigator
import app.alert.ShareIntentHelper
import app.alert.SubscribingPresenter
import app.analytics.UnitsCountFormatter
import app.background.AnalyticsPostEventUseCase
import app.background.GetUnitStates
import app.background.ListenEventsUseCase
import app.background.UnitStateSyncTask
import app.events.EventSubscriber
import app.events.EventType
import app.mappers.DomainMappers
import app.promo.HidePromoForCustomizableUnitCard
import app.promo.IsPromoForCustomizableUnitCardRequired
import app.promo.SkipPromoForCustomizableUnitCard
import app.reports.IsReportExecuting
import app.session.IsHostingMonitoringMode
import app.ui.contracts.AppSettingsRepository
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.GeoFenceGroup
import model.Unit

/**
 * The unit groups of the monitoring card: loads the groups with their units (again on every unit
 * update), and runs the group and unit menus, the promo card and the search analytics.
 */
class GroupsPresenterImpl @Inject constructor(
    subscriber: EventSubscriber,
    private val getUnitStates: GetUnitStates,
    private val listenEvents: ListenEventsUseCase,
    private val analyticsPostEvent: AnalyticsPostEventUseCase,
    private val appNavigator: Navigator,
    private val intentNavigator: ShareIntentHelper,
    private val isReportExecuting: IsReportExecuting,
    private val isHostingMonitoringMode: IsHostingMonitoringMode,
    private val updateMonitoringUnits: UnitStateSyncTask,
    private val isPromoForCustomizableUnitCardRequired: IsPromoForCustomizableUnitCardRequired,
    private val hidePromoForCustomizableUnitCard: HidePromoForCustomizableUnitCard,
    private val skipPromoForCustomizableUnitCard: SkipPromoForCustomizableUnitCard,
    private val settings: AppSettingsRepository
) : SubscribingPresenter<GroupsView>(subscriber), GroupsPresenter {

    /**
     * Replaced as a whole on each successful load; deleteGroup and onGroupRenamed read it.
     */
    private var groups: List<GeoFenceGroup> = emptyList()
    /**
     * Unit id to unit with its state, in load order. When a unit is in several groups, the copy
     * from the last group wins.
     */
    private var units: Map<Long, Unit> = emptyMap()
    /**
     * Last hosting mode read by clearSelection; false until that read returns.
     */
    private var isHosting = false
    /**
     * True until the first successful load, so only that load reaches the view as initial.
     */
    private var isRefreshPending = true
    /**
     * The running collection; a new load cancels it, so an older flow cannot overwrite newer
     * results.
     */
    private var loading: Job? = null

    override fun attachView(view: GroupsView) {
        super.attachView(view)
        // The promo check runs on every attach: a required promo shows the empty view, and a
        // failure is ignored.
        isPromoForCustomizableUnitCardRequired.execute { result ->
            result.fold({}) { required -> if (required) ifViewAttached { it.showEmptyView() } }
        }
        // The tip about the group icons is shown once.
        if (!settings.getBoolean(GROUP_ICONS_TIP_SHOWN, false)) {
            settings.setBoolean(GROUP_ICONS_TIP_SHOWN, true)
            view.showLoadError()
        }
        // Also refreshes the hosting mode that deleteGroup later passes on.
        clearSelection()
    }

    override fun loadGroupsItems(force: Boolean) {
        // After a session restore, the list reloads as a forced load.
        onSessionRestored = { loadGroupsItems(true) }
        if (force) {
            ifViewAttached { it.setLoading(true) }
            // Only forced loads show the spinner and start event listening; reloads from unit
            // updates stay quiet.
            listenEvents.listen(true).execute()
        }
        // Each unit update starts a non-forced reload.
        subscribeEvent(EventType.UNIT_UPDATE) { loadGroupsItems(false) }
        loading?.cancel()
        loading = scope.launch {
            getUnitStates.loadUnitStates().collect { result ->
                result.fold({
                    // A failed result only stops the spinner; groups and units keep their last
                    // values.
                    ifViewAttached { it.setLoading(false) }
                }) { groupUnits ->
                    val loadedUnits = LinkedHashMap<Long, Unit>()
                    groups = groupUnits.map { (group, members) ->
                        members.forEach { (unit, state) -> loadedUnits[unit.id] = DomainMappers.toUnit(unit, state) }
                        GeoFenceGroup(
                            id = group.id,
                            name = group.name,
                            units = members.keys.map { it.id },
                            isEditable = group.hasCommands,
                            isRemovable = group.hasReportTemplates
                        )
                    }
                    // Both maps are set before the view hears of them, so getUnit answers for the
                    // rows being bound.
                    units = loadedUnits
                    val initial = isRefreshPending
                    isRefreshPending = false
                    ifViewAttached {
                        it.onGroupsLoaded(groups, initial)
                        it.setLoading(false)
                    }
                }
            }
        }
    }

    /**
     * Null for ids not in the last load; the row holder then uses its own item.
     */
    override fun getUnit(unitId: Long): Unit? = units[unitId]

    /**
     * Removes the group's units from the monitoring list; every other loaded unit stays.
     */
    override fun deleteGroup(groupId: Long) {
        analyticsPostEvent.post(AnalyticsEvent("list_swipe")).execute {}
        // Example: loaded units 1, 2, 3 and a group of 2 and 5 give {1: true, 2: false, 3: true,
        // 5: false}, because the right-hand map of + wins. An unknown group id leaves every loaded
        // unit true.
        val removed = groups.firstOrNull { it.id == groupId }?.units.orEmpty().toSet()
        val states = units.keys.associateWith { it !in removed } + removed.associateWith { false }
        updateMonitoringUnits.setUnitStates(states, isHosting).execute {}
    }

    /**
     * Reads the list mode again: while the list follows the server, groups cannot be swiped away.
     */
    override fun clearSelection() {
        isHostingMonitoringMode.execute { result ->
            result.fold({}) { hosting ->
                isHosting = hosting
                ifViewAttached { it.setRefreshing(hosting) }
            }
        }
    }

    override fun onUnitClick(unit: Unit) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "TRACK")).execute {}
        appNavigator.openUnitDetails(unit)
    }

    override fun setGroupName(name: String) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES")).execute {}
        intentNavigator.shareLocation(name)
    }

    override fun onGroupRenamed(name: String?) {
        // Nothing is posted while no groups are loaded. The count label uses the group count, plus
        // the name when one is given.
        if (groups.isEmpty()) return
        val count = if (name != null) {
            UnitsCountFormatter.format(groups.size, name)
        } else {
            UnitsCountFormatter.formatDefault(groups.size)
        }
        analyticsPostEvent.post(AnalyticsEvent("search", "unitgroups", count)).execute {}
    }

    override fun deleteUnits(ids: LongArray) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "SHARE_LOCATION")).execute {}
        appNavigator.openUnitsBatch(ids)
    }

    override fun setSpeedRange(min: Double?, max: Double?) {
        // The analytics event is posted only when a view is attached.
        ifViewAttached {
            analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")).execute {}
            it.moveToLocation(min!!, max!!)
        }
    }

    override fun onAddClick() {
        skipPromoForCustomizableUnitCard.execute {}
    }

    override fun onUnitEdit(unit: Unit) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "SEND_COMMAND")).execute {}
    }

    override fun onUnitRemove(unit: Unit) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "EDIT")).execute {}
        appNavigator.openUnitEdit(unit)
    }

    /**
     * True while a report runs; the row holder then passes false as the report-templates argument
     * of the unit menu.
     */
    override fun hasUnits(): Boolean = isReportExecuting.isExecuting()

    override fun onDetach() {
        hidePromoForCustomizableUnitCard.execute {}
    }

    override fun onStart() {
        appNavigator.openAnalytics(Analytics.CAME_FROM_PROMO)
    }

    override fun setTimeRange(startTime: Long?, rangeQueue: Long?) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU")).execute {}
        // Both values go on as a two-element list, nulls included.
        appNavigator.openItemList(listOf(startTime, rangeQueue))
    }

    private companion object {
        /**
         * Settings key of the one-time tip flag.
         */
        const val GROUP_ICONS_TIP_SHOWN = "group_icons_tip_shown"
    }
}
