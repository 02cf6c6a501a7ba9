package com.jalberix.wialon.domain.entities

/**
 * A timed point of a unit's history; [timeMs] in milliseconds.
 */
data class Point(
    val timeMs: Long,
    val latitude: Double?,
    val longitude: Double?
) {
    val timeSec: Long
        get() = timeMs / 1000
}
