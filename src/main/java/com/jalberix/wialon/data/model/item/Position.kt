package com.jalberix.wialon.data.model.item

/**
 * A unit's position from a message: [time] in seconds, [speed] in the unit's measure, [course]
 * in degrees; [flag] is the message's position flags (null when the message had none).
 */
data class Position(
    val latitude: Double,
    val longitude: Double,
    val time: Long,
    val speed: Int = 0,
    val course: Int = 0,
    val altitude: Int = 0,
    val satellites: Int = 0,
    val flag: Int? = null
)
