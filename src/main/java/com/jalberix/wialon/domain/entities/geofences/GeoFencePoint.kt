package com.jalberix.wialon.domain.entities.geofences

/**
 * A point of a geofence's shape: [x] longitude, [y] latitude, [radius] in the resource's
 * distance unit (metres or feet; for circles and line widths).
 */
data class GeoFencePoint(
    val x: Double,
    val y: Double,
    val radius: Long = 0L
)
