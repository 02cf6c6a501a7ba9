package com.jalberix.wialon.domain.entities.tracks

import com.jalberix.wialon.domain.entities.Point

/**
 * What the server says about a loaded track: the layer that draws it, its bounds, its message
 * count, first and last points, [mileage] in km and [maxSpeed].
 */
data class TracksInfo(
    val layerName: String?,
    val southwestLat: Double?,
    val southwestLon: Double?,
    val northeastLat: Double?,
    val northeastLon: Double?,
    val messagesCount: Int?,
    val firstPosition: Point?,
    val lastPosition: Point?,
    val mileage: Double?,
    val maxSpeed: Int?
)
