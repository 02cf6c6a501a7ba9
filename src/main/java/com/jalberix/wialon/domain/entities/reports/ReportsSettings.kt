package com.jalberix.wialon.domain.entities.reports

/**
 * The user's report settings that tracks use: how speeding is detected ([speedingMode], -1 none)
 * and the [speedLimit] in the user's speed unit.
 */
data class ReportsSettings(
    val speedingMode: Int? = null,
    val speedLimit: Int? = null
)
