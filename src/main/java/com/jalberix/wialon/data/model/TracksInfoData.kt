package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.Point

/**
 * The server's summary of a loaded track: the render layer, bounds, message count, first and
 * last points, mileage in metres and the top speed.
 */
data class TracksInfoData(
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
