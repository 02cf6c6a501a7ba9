package com.jalberix.wialon.data.model

/**
 * A position as the geocoding service takes it.
 */
data class PositionData(
    val lat1: Double,
    val lon1: Double,
    val speed: Double,
    val courseDegrees: Int,
    val altitude: Int,
    val bearing: Int,
    val timestamp: Long,
    val createdAt: Long
)
