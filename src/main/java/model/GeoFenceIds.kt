package model

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

/**
 * Turns a geofence of the screens back into the domain geofence with the same ids (a key of the
 * domain's maps).
 */
object GeoFenceIds {
    fun toDomainEntity(geoFence: GeoFence2): GeoFenceDomainEntity = GeoFenceDomainEntity(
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
}
