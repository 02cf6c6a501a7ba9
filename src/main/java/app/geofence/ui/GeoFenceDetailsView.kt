package app.geofence.ui

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import geomodel.GeoFence2

/**
 * Details screen contract. It can show a single geofence or a group, each as a list row or as
 * details.
 */
interface GeoFenceDetailsView : StatusView {

    fun showProgress()

    fun hideProgress()

    fun showGroup(group: GroupItem)

    fun showGroups(groups: List<GroupItem>)

    fun showGroupPicker()

    fun showDetails(details: GeoFenceDetails)

    fun showGeoFence(geoFence: GeoFence2)

    /**
     * Keys are unit ids and values are checked flags, the same shape setUnitStates takes.
     */
    fun showUnitStates(unitStates: Map<Long, Boolean>)

    fun closeScreen()

    fun showEmpty()

    fun showSuccess()

    fun scrollToPosition(position: Int)

    fun showGroupDetails(group: GroupItem)

    fun showGeoFenceDetails(geoFence: GeoFence2)
}
