/*
 * Lists what the geofences screen displays: the geofence list, its count, group visibility changes
 * and a loading state.
 */
package app.geofence.ui

import app.geofence.ui.GeoFenceGroup as GroupItem
import app.alert.StatusView
import model.GeoFence2

interface GeoFencesView : StatusView {

    fun showGeoFences(geoFences: List<GeoFence2>)

    fun showCount(count: Int)

    fun updateGeoFence(group: GroupItem, makeVisible: Boolean)

    fun showGeoFenceVisibility(group: GroupItem, makeVisible: Boolean)

    fun setLoading(isLoading: Boolean)
}
