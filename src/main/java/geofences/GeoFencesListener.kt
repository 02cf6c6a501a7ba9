package geofences

import model.GeoFence2
import app.geofence.ui.GeoFenceGroup
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails

/**
 * What a list page of the geofences screen tells its host (the page's target controller).
 */
interface GeoFencesListener {

    /** The number of rows the page's filter left; 0 shows the "nothing found" text. */
    fun showEmptyState(tab: Int)

    fun onGroupsLoaded(geoFences: List<GeoFenceGroup>)

    fun clearSelection()

    fun onGeoFenceSelected(item: GeoFence2)

    fun showGeoFenceDetails(geoFence: GeoFenceDetails)

    fun onGroupSelected(item: GeoFenceGroup)

    fun resetMapView()

    /** A hidden geofence is made visible before its details are loaded. */
    fun hideDetailsCard()

    // The list page's names for the calls above.

    fun onPositionSelected(position: Int) = showEmptyState(position)

    fun showGeoFences(geoFences: List<GeoFenceGroup>) = onGroupsLoaded(geoFences)

    fun onBackRequested() = clearSelection()

    fun onGeoFenceChosen(item: GeoFence2) = onGeoFenceSelected(item)

    fun onGeoFenceDetails(geoFence: GeoFenceDetails) = showGeoFenceDetails(geoFence)

    fun onGroupChosen(item: GeoFenceGroup) = onGroupSelected(item)

    fun resetGroups() = resetMapView()

    fun onBeforeDetails() = hideDetailsCard()
}
