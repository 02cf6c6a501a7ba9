/*
 * Declares the calls a groups screen receives from its presenter: loaded groups, load errors, map
 * moves, and loading or empty states.
 */
package app.groups

import app.alert.StatusView
import model.GeoFenceGroup

interface GroupsView : StatusView {
    fun onGroupsLoaded(items: List<GeoFenceGroup>, initial: Boolean = false)
    fun showLoadError()
    fun moveToLocation(lat: Double, lng: Double)
    fun setLoading(loading: Boolean)
    fun showEmptyView()
    fun setRefreshing(refreshing: Boolean)
}
