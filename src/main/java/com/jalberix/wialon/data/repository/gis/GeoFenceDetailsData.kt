package com.jalberix.wialon.data.repository.gis

/**
 * A geofence's details as the geofence service returns them (the domain GeoFenceDetails in
 * server form): shape type, points as (x, y, r), colour, zoom range, area, perimeter.
 */
data class GeoFenceDetailsData(
    val resourceId: Long,
    val geoFenceId: Long,
    val name: String?,
    val description: String?,
    val type: Int?,
    val color: Int?,
    val minVisibleZoom: Int?,
    val maxVisibleZoom: Int?,
    val area: Double?,
    val perimeter: Double?,
    val wParam: Long?,
    val icon: String?,
    val points: List<PointData> = emptyList()
) {
    data class PointData(
        val x: Double,
        val y: Double,
        val r: Long = 0L
    )
}
