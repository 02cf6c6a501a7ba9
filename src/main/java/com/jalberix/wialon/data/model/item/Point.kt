package com.jalberix.wialon.data.model.item

/**
 * A timed point from the server: [timeMs] in milliseconds, [y] latitude, [x] longitude.
 */
data class Point(
    val timeMs: Long,
    val y: Double?,
    val x: Double?
)
