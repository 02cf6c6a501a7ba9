package geomodel

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import model.GeoFence2

/**
 * Domain geofences to the geofence model of the screens.
 */
object GeoFenceMapper {

    fun toDetails(geoFence: GeoFenceDomainEntity): GeoFence2 = GeoFence2(
        id = geoFence.id,
        resourceId = geoFence.resourceId,
        name = geoFence.name,
        description = geoFence.description,
        type = geoFence.type,
        icon = geoFence.icon,
        isVisible = geoFence.isVisible,
        minX = geoFence.minX,
        minY = geoFence.minY,
        maxX = geoFence.maxX,
        maxY = geoFence.maxY,
        centerX = geoFence.centerX,
        centerY = geoFence.centerY
    )

    /** The geofences of a group, as one list (none for a group without geofences). */
    fun toGeoFences(geoFences: List<GeoFenceDomainEntity>?): List<List<GeoFence2>> =
        listOf(geoFences.orEmpty().map { toDetails(it) })
}
