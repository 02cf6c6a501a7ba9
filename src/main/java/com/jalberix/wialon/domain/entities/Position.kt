package com.jalberix.wialon.domain.entities

import java.io.Serializable

/**
 * A point of a unit's track or its last known position; [timeMs] is the time of the message in
 * milliseconds.
 */
data class Position(
    val latitude: Double,
    val longitude: Double,
    val timeMs: Long = 0L,
    val speed: Int = 0,
    val course: Int = 0,
    val altitude: Int = 0
) : Serializable
