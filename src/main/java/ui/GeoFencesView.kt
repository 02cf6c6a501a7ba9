package ui

import com.hannesdorfmann.mosby3.mvp.MvpView
import dashboard.UnitStatus
import model.GeoFence2
import model.Unit

/**
 * View of the summary tab: units per motion state and the geofences with the most units.
 */
interface GeoFencesView : MvpView {

    fun onRefresh(pullToRefresh: Boolean)

    fun hideStatesProgress()

    fun hideGeoFencesSection()

    fun showStates(units: List<Pair<UnitStatus?, List<Unit>>>)

    fun requestData(pullToRefresh: Boolean)

    fun refreshData()

    fun showGeoFences(geoFences: List<Pair<GeoFence2, List<Unit>>>)

    fun showNoUnitHint()

    fun hideGeoFencesProgress()
}
