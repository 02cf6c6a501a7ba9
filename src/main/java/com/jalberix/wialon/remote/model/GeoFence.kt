/*
 * Gson data models for a geofence from the tracking server, with each property mapped from a short
 * JSON key by @SerializedName. Id, resource id and name have no default values, while the other
 * properties default to null when the Kotlin constructor is called without them. Bounds and Point
 * are nested value types for the shape's bounding box and its vertices.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A geofence as the tracking server sends it (JSON): id, name, description, type (1 line,
 * 2 polygon, 3 circle), width/radius, colour, zoom range, icon, bounds and points.
 */
data class GeoFence(
    @SerializedName("id") val id: Long,
    @SerializedName("rid") val resourceId: Long,
    @SerializedName("n") val name: String,
    @SerializedName("d") val description: String? = null,
    @SerializedName("t") val type: Int? = null,
    @SerializedName("w") val width: Long? = null,
    @SerializedName("c") val color: Long? = null,
    @SerializedName("min") val minZoom: Int? = null,
    @SerializedName("max") val maxZoom: Int? = null,
    @SerializedName("i") val icon: String? = null,
    @SerializedName("ar") val area: Double? = null,
    @SerializedName("pr") val perimeter: Double? = null,
    @SerializedName("b") val bounds: Bounds? = null,
    @SerializedName("p") val points: List<Point>? = null
) {
    /**
     * Six required doubles: the minimum and maximum on each axis plus the centre.
     */
    data class Bounds(
        @SerializedName("min_x") val minX: Double,
        @SerializedName("min_y") val minY: Double,
        @SerializedName("max_x") val maxX: Double,
        @SerializedName("max_y") val maxY: Double,
        @SerializedName("cen_x") val centerX: Double,
        @SerializedName("cen_y") val centerY: Double
    )

    /**
     * One vertex of the shape; radius is 0 when the constructor is called without it.
     */
    data class Point(
        @SerializedName("x") val x: Double,
        @SerializedName("y") val y: Double,
        @SerializedName("r") val radius: Long = 0L
    )
}
