package com.jalberix.wialon.domain.entities.geofences

/**
 * A geofence of a resource. Two entities are the same geofence when their id and resource id
 * are, whatever else they carry. Bounds and centre are in degrees (x = longitude, y = latitude).
 */
class GeoFenceDomainEntity(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String? = null,
    val type: Int? = null,
    val icon: String? = null,
    val color: Int? = null,
    val isVisible: Boolean = true,
    val minVisibleZoom: Int? = null,
    val maxVisibleZoom: Int? = null,
    val area: Double? = null,
    val perimeter: Double? = null,
    val minX: Double? = null,
    val minY: Double? = null,
    val maxX: Double? = null,
    val maxY: Double? = null,
    val centerX: Double? = null,
    val centerY: Double? = null,
    val points: List<GeoFencePoint> = emptyList(),
    val wParam: Long? = null
) {
    override fun equals(other: Any?): Boolean =
        other is GeoFenceDomainEntity && other.id == id && other.resourceId == resourceId

    override fun hashCode(): Int = 31 * id.hashCode() + resourceId.hashCode()
}
