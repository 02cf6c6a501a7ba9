/*
 * Runs three separate use cases on each reload: connection states, motion states and geofence
 * occupancy. Connection and motion results each fill their part of the shared states map and then
 * redraw every state row, so whichever arrives first shows the other group as empty until it comes
 * in. Geofence results are mapped, stripped of geofences without units and sorted before display.
 * loadData subscribes to unit updates, which then call reload again.
 */
package ui

import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.events.EventSubscriber
import app.events.EventType
import geomodel.GeoFenceMapper
import app.mappers.DomainMappers
import dashboard.GetDashboardConnectionStates
import dashboard.GetDashboardGeoFencesUseCase
import dashboard.GetDashboardMotionTypes
import dashboard.UnitStatus
import model.GeoFence2
import model.Unit

/**
 * Counts the units per connection and motion state and finds the geofences with units in them,
 * again on every unit update.
 */
class GeoFencesPresenterImpl(
    private val navigator: Navigator,
    private val getDashboardConnectionStates: GetDashboardConnectionStates,
    private val getDashboardMotionTypes: GetDashboardMotionTypes,
    private val getDashboardGeoFences: GetDashboardGeoFencesUseCase,
    subscriber: EventSubscriber
) : SubscribingPresenter<GeoFencesView>(subscriber), GeoFencesPresenter {

    /** The units of each state, filled by the connection and the motion results. */
    private val states = mutableMapOf<UnitStatus, List<Unit>>()

    override fun loadData() {
        subscribeEvent(EventType.UNIT_UPDATE) { reload() }
        reload()
    }

    override fun reload() {
        // A failure only hides the progress; no rows are redrawn and the states map is left as it
        // was.
        getDashboardConnectionStates.execute { result ->
            result.fold({ ifViewAttached { it.hideStatesProgress() } }, { units -> showStates(units, CONNECTION_STATES) })
        }
        getDashboardMotionTypes.execute { result ->
            result.fold({ ifViewAttached { it.hideStatesProgress() } }, { units -> showStates(units, MOTION_STATES) })
        }
        // On failure the whole geofence section is hidden, not just its progress.
        getDashboardGeoFences.execute { result ->
            result.fold({
                ifViewAttached {
                    it.hideGeoFencesProgress()
                    it.hideGeoFencesSection()
                }
            }, { geoFences ->
                // Geofences with the most units come first.
                val items = geoFences.entries
                    .map { (geoFence, units) ->
                        Pair(GeoFenceMapper.toDetails(geoFence), units.map { DomainMappers.toUnit(it.first, it.second) })
                    }
                    .filter { it.second.isNotEmpty() }
                    .sortedByDescending { it.second.size }
                // An empty list after filtering hides the section, for example when every geofence
                // has zero units.
                ifViewAttached {
                    it.hideGeoFencesProgress()
                    if (items.isEmpty()) it.hideGeoFencesSection() else it.showGeoFences(items)
                }
            })
        }
    }

    /**
     * Replaces only the statuses in shown, so a connection result leaves motion entries from an
     * earlier result intact; statuses missing from the result become empty lists.
     */
    private fun showStates(units: Map<UnitStatus, List<Map.Entry<com.jalberix.wialon.domain.entities.AppUnit, com.jalberix.wialon.domain.entities.UnitState>>>, shown: List<UnitStatus>) {
        shown.forEach { status -> states[status] = units[status].orEmpty().map { DomainMappers.toUnit(it.key, it.value) } }
        // Rows always list all eight statuses in a fixed order, connection states first, with
        // empty lists for statuses not yet filled.
        val rows = (CONNECTION_STATES + MOTION_STATES).map { status -> Pair<UnitStatus?, List<Unit>>(status, states[status].orEmpty()) }
        ifViewAttached {
            it.hideStatesProgress()
            it.showStates(rows)
            // Online and offline units together are all units: none means nothing to summarise.
            if (CONNECTION_STATES.all { status -> states[status]?.isEmpty() == true }) it.showNoUnitHint()
        }
    }

    override fun openMotionStateUnits(state: Pair<UnitStatus?, List<Unit>>) {
        navigator.showUnits(state.first, state.second)
    }

    override fun openGeoFenceUnits(geoFence: Pair<GeoFence2, List<Unit>>) {
        navigator.showGeofenceUnits(geoFence.first, geoFence.second)
    }

    override fun openGeoFencesUnits(geoFences: List<Pair<GeoFence2, List<Unit>>>) {
        navigator.showItemsList(geoFences)
    }

    /**
     * The two groups divide the statuses between the two use cases, and their order sets the row
     * order.
     */
    companion object {
        private val CONNECTION_STATES = listOf(UnitStatus.ONLINE, UnitStatus.OFFLINE)
        private val MOTION_STATES = listOf(
            UnitStatus.NO_MESSAGES,
            UnitStatus.NO_CURRENT_DATA,
            UnitStatus.DATA_DETERMINED_BY_LBS,
            UnitStatus.STATIONARY_IGNITION_ON,
            UnitStatus.MOVING,
            UnitStatus.STATIONARY
        )
    }
}
