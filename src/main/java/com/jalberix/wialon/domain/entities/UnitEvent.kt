package com.jalberix.wialon.domain.entities

/**
 * One event of a unit's history (a trip, parking, speeding, fuelling, ...), [type] telling which.
 * [track] holds the points of trips and speedings; [latDiff]/[lonDiff] the extent of the track.
 * [timeDiff] is the moment (seconds) a fuel or charge change happened within the event.
 */
data class UnitEvent(
    val type: Int,
    var from: Point? = null,
    var to: Point? = null,
    val track: List<Position> = emptyList(),
    val latDiff: Double? = null,
    val lonDiff: Double? = null,
    val sensorId: Long? = null,
    var sensorName: String? = null,
    var address: String? = null,
    val triggerType: String? = null,
    val text: String? = null,
    val value: String? = null,
    val distanceWithMetrics: String? = null,
    val currentDay: Long? = null,
    val offsetFromNow: Long? = null,
    val timeDiff: Long = 0L,
    val speedLimit: Int? = null
)
