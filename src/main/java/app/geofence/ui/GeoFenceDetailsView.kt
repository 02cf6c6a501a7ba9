/*
 * Lists what the geofence details screen must draw for its presenter. The default methods below
 * translate the presenter's call names onto the primary methods, so an implementation only has to
 * provide the first group.
 */
package app.geofence.ui

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import model.GeoFence2

interface GeoFenceDetailsView : StatusView {

    fun disableItems()

    fun enableItems()

    fun onGroupItemClick(group: GeoFenceGroup)

    fun showGeoFences(groups: List<GeoFenceGroup>)

    fun resetResources()

    fun onGeoFenceDetails(details: GeoFenceDetails)

    fun onGeoFenceItemClick(geoFence: GeoFence2)

    fun setResourcesWithAccess(unitStates: Map<Long, Boolean>)

    fun showVisibilityError()

    fun showUpdateError()

    override fun hideDialog()

    fun onPageChanged(position: Int)

    fun onGroupSelected(group: GeoFenceGroup)

    fun setSelectedGeoFence(geoFence: GeoFence2)

    // The presenter's names for the calls above.

    fun setGroups(groups: List<GeoFenceGroup>) = showGeoFences(groups)

    fun setAccess(access: Map<Long, Boolean>) = setResourcesWithAccess(access)

    fun showAccessError() = resetResources()

    /**
     * The notification show/hide pair only enables or disables the items.
     */
    fun showCreateNotification() = enableItems()

    fun hideCreateNotification() = disableItems()

    /**
     * showError and showDeleteError both end in showUpdateError, so the two cases look the same on
     * screen.
     */
    fun showError() = showUpdateError()

    fun showDeleteError() = showUpdateError()

    fun showGeoFenceDetails(details: GeoFenceDetails) = onGeoFenceDetails(details)

    fun updateGeoFence(geoFence: GeoFence2) = setSelectedGeoFence(geoFence)

    fun removeGeoFence(geoFence: GeoFence2) = onGeoFenceItemClick(geoFence)

    fun updateGeoFencesGroup(group: GeoFenceGroup) = onGroupSelected(group)

    fun removeGeoFencesGroup(group: GeoFenceGroup) = onGroupItemClick(group)

    /**
     * GeoFenceDetailsStateHolder.apply calls this after a restore, so a restored list position
     * ends up in onPageChanged.
     */
    fun scrollToPosition(position: Int) = onPageChanged(position)
}
