package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.Point

/**
 * One event of a unit's history as the server reports it: a trip, a parking, a speeding, a fuel
 * filling (LLS) or theft, a battery charge, or an event registered in the unit's history.
 * [type] is one of the STATE_ constants.
 */
data class Event(
    val type: Int,
    val from: Point? = null,
    val to: Point? = null,
    val sensorId: Long? = null,
    val value: Double? = null,
    val text: String? = null,
    val triggerType: String? = null,
    val distance: Double? = null,
    val maxSpeed: Int? = null,
    val avgSpeed: Int? = null,
    val speedLimit: Int? = null,
    val track: List<Point>? = null,
    val timeDiff: Long? = null
) {
    companion object {
        const val STATE_TRIP = 1
        const val STATE_PARKING = 2
        const val STATE_SPEEDING = 3
        const val STATE_LLS = 4
        const val STATE_THEFT = 5
        const val STATE_CHARGE = 9
        const val STATE_REGISTERED_EVENT = 10
        const val STATE_IGNITION = 11
    }
}
