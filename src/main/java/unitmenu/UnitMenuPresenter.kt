/*
 * Drives a menu that lists units of one status and turns menu actions into analytics events plus
 * navigation or sharing calls. onUnitsRequested shows the list the caller passes in. showUnits
 * then starts event listening and registers a UNIT_UPDATE handler. On each update that handler
 * subscribes to dashboard data again, and renderUnitsByType takes the requested status's list from
 * the grouped map. onUnitsVisibilityChanged removes or re-adds that handler. A session restore
 * also subscribes again.
 */
package unitmenu

import app.events.EventSubscriber
import app.events.EventType as SubscriptionEvent
import app.alert.Navigator
import app.alert.ShareIntentHelper
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.ListenEventsUseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import dashboard.GetDashboardConnectionStates
import dashboard.GetDashboardMotionTypes
import dashboard.UnitStatus
import mappers.toUnitInfo
import model.Unit as UnitInfoView
import reports.IsReportExecuting
import formatting.formatQuery

class UnitMenuPresenter(
    private val getDashboardMotionTypes: GetDashboardMotionTypes,
    private val getDashboardConnectionStates: GetDashboardConnectionStates,
    private var isReportExecuting: IsReportExecuting,
    private val intentNavigator: ShareIntentHelper,
    private val listenEvents: ListenEventsUseCase,
    private var analyticsPostEvent: AnalyticsPostEventUseCase,
    private val appNavigator: Navigator,
    private val subscriber: EventSubscriber
) : SubscribingPresenter<UnitMenuView>(subscriber), UnitMenuContract {

    // Online/offline units come from connection states, all other types from motion types.
    private fun subscribeUnits(unitType: UnitStatus) {
        if (unitType == UnitStatus.OFFLINE || unitType == UnitStatus.ONLINE) {
            getDashboardConnectionStates.subscribe {
                // The failure branch is empty, so a failed load leaves the current list on screen
                // and only success re-renders.
                it.fold({}
                ) { units ->
                    renderUnits(unitType, units)
                }
            }
        } else {
            getDashboardMotionTypes.subscribe {
                it.fold({}
                ) { units ->
                    renderUnits(unitType, units)
                }
            }
        }
    }

    /**
     * A null list and an empty list both lead to the empty state; any other list sets the items
     * and their count.
     */
    private fun showUnits(units: List<UnitInfoView>?, unitType: UnitStatus, view: UnitMenuView) {
        if (units != null && units.isNotEmpty()) {
            view.setUnits(units)
            view.setUnitsCount(units.size)
        } else {
            view.setEmptyState(true)
        }
        view.notifyDataChanged()
        // Listening starts only after the first display, and the UNIT_UPDATE handler keeps the
        // same unitType, so later updates refresh the same status.
        listenEvents.listen(true).execute()
        subscribeEvent(SubscriptionEvent.UNIT_UPDATE) { subscribeUnits(unitType) }
    }

    private fun openMaps(lat: Double?, lng: Double?, view: UnitMenuView) {
        // The analytics call is fire-and-forget, with an empty subscribe handler, so the map opens
        // without waiting for it.
        analyticsPostEvent.execute(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")).subscribe {
        }

        view.showLocationOnMap(lat!!, lng!!)
    }

    private fun renderUnits(unitType: UnitStatus, units: Map<UnitStatus, List<Map.Entry<AppUnit, UnitState>>>) {
        withView { renderUnitsByType(units, unitType, it) }
    }

    /**
     * Looks up unitType in the grouped map. For example, ONLINE mapped to 3 entries gives 3 view
     * items, a count of 3 and the empty state off. A missing key or an empty list clears the
     * items, sets the count to 0 and turns the empty state on.
     */
    private fun renderUnitsByType(units: Map<UnitStatus, List<Map.Entry<AppUnit, UnitState>>>,
                                  unitType: UnitStatus, view: UnitMenuView) {
        val items = units[unitType]

        if (items != null && !items.isEmpty()) {
            val entries = units[unitType]!!.toList()
            // Each map entry is split into its unit and state and converted into the view model.
            val unitViews = entries.map { (unit, state) ->
                unit.toUnitInfo(state)
            }
            view.setUnits(unitViews)
            view.setUnitsCount(units[unitType]!!.toList().size)
            view.setEmptyState(false)
        } else {
            view.setUnits(emptyList())
            view.setUnitsCount(0)
            view.setEmptyState(true)
        }
    }

    override fun onMenuOpen(param: String) {
        // The param string is sent unchanged as the event value.
        analyticsPostEvent.execute(AnalyticsEvent("unit_menu_open", "type", param)).subscribe {
        }
    }

    override fun onUnitsRequested(type: UnitStatus, units: List<UnitInfoView>?) {
        // The restore hook is registered before display, so a restored session subscribes for the
        // same status again.
        setOnSessionRestored { subscribeUnits(type) }
        withView { showUnits(units, type, it) }
    }


    override fun onTrackUnit(unit: UnitInfoView) {
        analyticsPostEvent.execute(AnalyticsEvent("unit_menu", "type", "TRACK")).subscribe {
        }
        appNavigator.openUnitDetails(unit)
    }

    override fun onUnitsVisibilityChanged(visible: Boolean, type: UnitStatus) {
        // Hiding stops update refreshes. Showing loads once right away and then registers the
        // handler again for later updates.
        if (!visible) {
            unsubscribeEvent(SubscriptionEvent.UNIT_UPDATE)
        } else {
            subscribeUnits(type)
            subscribeEvent(SubscriptionEvent.UNIT_UPDATE) { subscribeUnits(type) }
        }
    }

    override fun onCopyCoordinates(coordinates: String) {
        analyticsPostEvent.execute(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES")).subscribe {
        }
        intentNavigator.shareLocation(coordinates)
    }

    override fun onShareLocation(id: LongArray) {
        analyticsPostEvent.execute(AnalyticsEvent("unit_menu", "type", "SHARE_LOCATION")).subscribe {
        }
        // The ids are sent as one batch to a single screen.
        appNavigator.openUnitsBatch(id)
    }

    override fun onLocationSelected(lat: Double?, lng: Double?) {
        withView { openMaps(lat, lng, it) }
    }

    override fun onSendCommand(unit: UnitInfoView) {
        // Only records analytics; this method does not navigate.
        analyticsPostEvent.execute(AnalyticsEvent("unit_menu", "type", "SEND_COMMAND")).subscribe {
        }
    }

    override fun onSearchUnits(query: Int) {
        // The numeric query goes through formatQuery, and the result becomes the event value.
        analyticsPostEvent.execute(AnalyticsEvent("search", "units", formatQuery(query))).subscribe {
        }
    }

    override fun onEditUnit(unit: UnitInfoView) {
        analyticsPostEvent.execute(AnalyticsEvent("unit_menu", "type", "EDIT")).subscribe {
        }
        appNavigator.openUnitEdit(unit)
    }

    override fun isReportRunning(): Boolean {
        return isReportExecuting.execute()
    }

    override fun onReportRequested(listIds: List<Long>) {
        analyticsPostEvent.execute(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU")).subscribe {
        }
        appNavigator.openItemList(listIds)
    }
}
