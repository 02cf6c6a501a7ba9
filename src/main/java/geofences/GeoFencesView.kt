/*
 * Declares what the geofences presenter can ask of the screen: the tab, the loading state passed
 * to child lists, progress, list data, zooming and selection, and create-button access.
 */
package geofences

import app.alert.Navigator
import model.GeoFence2
import app.geofence.ui.GeoFenceGroup
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * View of the geofences screen (map with the geofence and group lists in a sliding sheet).
 */
interface GeoFencesView : MvpView {

    fun selectTab(tab: Int)

    fun notifyChildrenLoading(isLoading: Boolean)

    fun getNavigatorInfo(): Navigator?

    fun setRefreshEnabled(enabled: Boolean)

    fun onGeoFencesLoaded(geoFences: List<GeoFence2>)

    fun onGroupsLoaded(geoFences: List<GeoFenceGroup>)

    fun showProgress()

    fun hideProgress()

    fun zoomToGroups(item: GeoFenceGroup)

    fun zoomToGeoFence(item: GeoFence2)

    fun onGeoFenceDeselected(item: GeoFence2)

    fun showNoResults()

    fun hideCreateButton()

    fun setResourcesWithAccess(resourcesWithAccess: Map<Long, Boolean>)

    /**
     * Has a no-op default, so implementers override it only when needed.
     */
    fun bindDefaults() {}
}
