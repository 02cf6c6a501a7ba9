/*
 * Declares the summary tab's actions: loading and reloading the unit counts, and opening the units
 * of a state, a geofence or the geofence list.
 */
package ui

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import dashboard.UnitStatus
import model.GeoFence2
import model.Unit

/**
 * Presenter of the summary tab.
 */
interface GeoFencesPresenter : MvpPresenter<GeoFencesView> {

    fun loadData()

    fun reload()

    fun openMotionStateUnits(state: Pair<UnitStatus?, List<Unit>>)

    fun openGeoFenceUnits(geoFence: Pair<GeoFence2, List<Unit>>)

    fun openGeoFencesUnits(geoFences: List<Pair<GeoFence2, List<Unit>>>)
}
