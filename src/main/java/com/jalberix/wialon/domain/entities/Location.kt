package com.jalberix.wialon.domain.entities

/**
 * A device location (the user's own position on the map).
 */
data class Location(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float = 0f,
    val bearing: Float = 0f
)
