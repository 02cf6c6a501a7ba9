/*
 * Screen contract the list presenter drives: render geofences with their groups or ready
 * GeofenceItem rows, toggle progress, and mark one geofence selected by its id.
 */
package app.geofences.view

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

interface GeofenceListView : StatusView {

    fun showGeofencesAndGroups(gfes: List<GeoFenceDomainEntity>, gfGroups: List<GeoFencesGroup>)

    fun setProgressVisible(visible: Boolean)

    fun showGeofenceItems(geofenceItems: List<GeofenceItem>)

    fun setGeofenceSelected(geofenceId: Long, selected: Boolean)
}
