package com.jalberix.wialon.domain.entities

/**
 * A geofence a position lies in, as the unit card names it: its name and colour (ARGB).
 */
data class GeoFence(
    val name: String,
    val color: Int?
)
