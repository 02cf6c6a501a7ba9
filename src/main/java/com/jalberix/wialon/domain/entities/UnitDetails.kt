package com.jalberix.wialon.domain.entities

/**
 * What the unit's Info page lists besides its position: the sensors with the last values of the
 * unit's parameters, the counters (mileage in km or mi, engine hours) and the profile fields.
 */
data class UnitDetails(
    val sensors: List<Sensor> = emptyList(),
    val parameters: Map<String, String> = emptyMap(),
    val mileage: Long? = null,
    val engineHours: Long? = null,
    val profile: List<Pair<String, String>> = emptyList()
)
