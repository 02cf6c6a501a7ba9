/*
 * Drives a unit menu screen: it loads the units of a geofence or of a unit status into the view,
 * reposts analytics events for menu actions, and hands navigation off to the two navigators. Unit
 * loads go through dashboard use cases whose results are mapped with DomainMappers.toUnit and then
 * pushed to the view only if one is still attached. Auto-refresh works by subscribing to
 * UNIT_UPDATE, which reruns the same load, and it stops by unsubscribing that event.
 */
package unitmenu2

import app.alert.Navigator
import app.alert.ShareIntentHelper
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.ListenEventsUseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import dashboard.GetDashboardGeoFencesUseCase
import dashboard.GetDashboardConnectionStates
import dashboard.GetDashboardMotionTypes
import dashboard.UnitStatus
import app.events.EventSubscriber
import app.events.EventType
import app.analytics.UnitsCountFormatter
import app.mappers.DomainMappers
import model.GeoFence2
import model.GeoFenceIds
import model.Unit
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import app.reports.IsReportExecuting
import app.core.UseCase
import javax.inject.Inject

class UnitMenuPresenter @Inject constructor(
    private val getDashboardGeoFences: GetDashboardGeoFencesUseCase,
    private val listenEvents: ListenEventsUseCase,
    private var isReportExecuting: IsReportExecuting,
    private val intentNavigator: ShareIntentHelper,
    private var analyticsPostEvent: AnalyticsPostEventUseCase,
    private val appNavigator: Navigator,
    private val subscriber: EventSubscriber,
    private val getDashboardMotionTypes: GetDashboardMotionTypes,
    private val getDashboardConnectionStates: GetDashboardConnectionStates
) : SubscribingPresenter<UnitMenuView>(subscriber), UnitMenuActions {

    /**
     * Reruns the full geofence load; it is the UNIT_UPDATE handler and the session-restore
     * callback for an address.
     */
    private fun retryLoadUnits(address: GeoFence2) {
        loadUnitsForAddress(address)
    }

    private fun runOnView(action: MvpBasePresenter.ViewAction<UnitMenuView>) {
        ifViewAttached(action)
    }

    /**
     * Fetches every dashboard geofence and then selects one. A failed result is ignored, so the
     * view keeps whatever it showed before.
     */
    private fun loadUnitsForAddress(address: GeoFence2) {
        getDashboardGeoFences.execute { result ->
            result.fold({

            }, { geoFences ->
                runOnView { view ->
                    updateGeoFenceUnits(geoFences, address, view)
                }
            })
        }
    }

    private fun updateGeoFenceUnits(
        geoFences: Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>,
        geoFence: GeoFence2,
        view: UnitMenuView
    ) {
        // A geofence that is missing from the map gives null, which is handled the same as a
        // geofence with no units.
        val unitPairs = geoFences[GeoFenceIds.toDomainEntity(geoFence)]

        if (unitPairs != null && unitPairs.isNotEmpty()) {
            val pairs = unitPairs.toList()
            val units = ArrayList<Unit>(pairs.size)

            for (pair in pairs) {
                units.add(DomainMappers.toUnit(pair.first, pair.second))
            }

            view.setUnits(units)
            view.setUnitsCount(units.size)
            view.setEmptyVisible(false)
        } else {
            // An empty result clears the list, sets the count to 0 and shows the empty
            // placeholder, so stale units from an earlier load do not remain.
            view.setUnits(emptyList())
            view.setUnitsCount(0)
            view.setEmptyVisible(true)
        }
    }

    private fun showAddressUnits(
        units: List<Unit>?,
        address: GeoFence2,
        view: UnitMenuView
    ) {
        // Unlike updateGeoFenceUnits, the non-empty branch leaves the placeholder's visibility
        // unchanged, and the empty branch neither clears the list nor resets the count.
        if (units != null && units.isNotEmpty()) {
            view.setUnits(units)
            view.setUnitsCount(units.size)
        } else {
            view.setEmptyVisible(true)
        }

        view.hideProgress()
        // Event listening is started before the UNIT_UPDATE subscription, so later unit updates
        // reload this address.
        UseCase.start(listenEvents.listen(true))
        subscribeEvent(EventType.UNIT_UPDATE) {
            retryLoadUnits(
                address
            )
        }
    }

    private fun showMapLocation(
        latitude: Double?,
        longitude: Double?,
        view: UnitMenuView
    ) {
        // The analytics result is discarded by the empty callback, and the same pattern is used
        // for every tracked action below.
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP")).execute { v -> }

        // Both coordinates must be non-null; a null one throws here, after the event is posted and
        // before the map opens.
        view.openMaps(latitude!!, longitude!!)
    }

    override fun openMenuItem(param: String) {
        // This uses a different event name from the other actions, and the caller's string is
        // recorded as the value.
        analyticsPostEvent.post(AnalyticsEvent("unit_menu_open", "type", param)).execute { v -> }
    }

    override fun trackUnit(unit: Unit) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "TRACK")).execute { v -> }

        appNavigator.openUnitDetails(unit)
    }

    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES")).execute { v -> }

        intentNavigator.shareLocation(coordinates)
    }

    override fun shareLocation(unitIds: LongArray) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "SHARE_LOCATION")).execute { v -> }

        appNavigator.openUnitsBatch(unitIds)
    }

    override fun openMapsApp(latitude: Double?, longitude: Double?) {
        // When no view is attached, nothing happens, and that includes the analytics event.
        ifViewAttached { view -> showMapLocation(latitude, longitude, view) }
    }

    override fun refreshAddress(shouldRefresh: Boolean, address: GeoFence2) {
        // Turning refresh on loads the units now and on each UNIT_UPDATE, but unlike
        // showAddressUnits it does not start listenEvents.
        if (!shouldRefresh) {
            unsubscribeEvent(EventType.UNIT_UPDATE)
        } else {
            loadUnitsForAddress(address)
            subscribeEvent(EventType.UNIT_UPDATE) { retryLoadUnits(address) }
        }
    }

    override fun sendCommand(unit: Unit) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "SEND_COMMAND")).execute { v -> }
    }

    /**
     * The unit count is recorded in the form produced by UnitsCountFormatter.formatDefault, not as
     * the raw number.
     */
    override fun searchUnits(units: Int) {
        analyticsPostEvent.post(
            AnalyticsEvent(
                "search",
                "units",
                UnitsCountFormatter.formatDefault(units)
            )
        ).execute { v -> }
    }

    override fun editUnit(unit: Unit) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "EDIT")).execute { v -> }

        appNavigator.openUnitEdit(unit)
    }

    override fun isReportExecuting(): Boolean {
        return isReportExecuting.isExecuting()
    }

    override fun reportFromMenu(units: List<Long?>) {
        analyticsPostEvent.post(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU")).execute { v -> }

        appNavigator.openItemList(units)
    }

    override fun loadAddressUnits(address: GeoFence2, units: List<Unit>?) {
        // The address is captured in the callback, so a restored session reloads the geofence most
        // recently passed here.
        onSessionRestored = { retryLoadUnits(address) }

        ifViewAttached { view -> showAddressUnits(units, address, view) }
    }

    /** False stops the reloads; true reloads the units of [status] now and on every UNIT_UPDATE. */
    override fun refreshStatus(shouldRefresh: Boolean, status: UnitStatus?) {
        // A null status is treated like false. The early return yields the Unit that
        // unsubscribeEvent returns.
        if (!shouldRefresh || status == null) return unsubscribeEvent(EventType.UNIT_UPDATE)
        loadStatusUnits(status)
        UseCase.start(listenEvents.listen(true))
        subscribeEvent(EventType.UNIT_UPDATE) { loadStatusUnits(status) }
    }

    private fun loadStatusUnits(status: UnitStatus) {
        // ONLINE and OFFLINE are read from connection states, and every other status is read from
        // motion types.
        val states = if (status == UnitStatus.ONLINE || status == UnitStatus.OFFLINE) getDashboardConnectionStates else getDashboardMotionTypes
        states.execute { result ->
            result.fold({}, { units ->
                val shown = units[status].orEmpty().map { DomainMappers.toUnit(it.key, it.value) }
                runOnView { view ->
                    view.setUnits(shown)
                    view.setUnitsCount(shown.size)
                    view.setEmptyVisible(shown.isEmpty())
                }
            })
        }
    }
}
