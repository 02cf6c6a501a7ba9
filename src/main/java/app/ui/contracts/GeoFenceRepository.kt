package app.ui.contracts

import com.jalberix.wialon.domain.entities.GeoFence
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

/**
 * The user's geofences and geofence groups (plain blocking calls, run by use cases on IO), and the
 * geofences that contain a position.
 */
interface GeoFenceRepository {
    fun addresses(position: Position): List<GeoFence>?
    /** Asks the server for the geofences of [resourceIds] at [position]. */
    fun storeGeoFences(position: Position, resourceIds: List<String>)
    fun refresh()
    fun clear()
    fun getGeoFencesGroups(): List<GeoFencesGroup>
    /** Every geofence, grouped or not. */
    fun getGeoFences(): List<GeoFenceDomainEntity>
    /** Resource id -> whether the user may edit its geofences. */
    fun getResourcesWithAccess(): Map<Long, Boolean>
    fun loadGeoFenceDetails(resourceId: Long, id: Long): GeoFenceDetails
    fun getGroupsForResource(resourceId: Long?): List<GeoFencesGroup>
    fun updateGeoFence(details: GeoFenceDetails): GeoFenceDomainEntity
    fun copyGeoFence(details: GeoFenceDetails): GeoFenceDomainEntity
    fun createGeoFence(
        name: String,
        description: String,
        minZoom: Int,
        maxZoom: Int,
        color: Int,
        point: GeoFencePoint,
        groups: List<GeoFencesGroup>?
    ): GeoFenceDomainEntity
    fun deleteGeoFence(resourceId: Long, id: Long)
    fun deleteGeoFencesGroup(resourceId: Long, groupId: Long)
    fun updateGeoFenceDescription(resourceId: Long, id: Long, description: String)
    fun updateGroupDescription(resourceId: Long, groupId: Long, description: String)
    fun getResourceMeasure(resourceId: Long): Int
    fun createGeoFencesGroup(resourceId: Long?, name: String, description: String, geoFenceIds: List<Long>): GeoFencesGroup
    fun createGeoFenceNotification(
        resourceId: Long,
        geoFenceId: Long,
        isGroup: Boolean,
        name: String,
        text: String,
        onLeaving: Boolean
    )
    fun updateGeoFencesGroup(resourceId: Long, groupId: Long, name: String, description: String, geoFenceIds: List<Long>): GeoFencesGroup
}
