package com.jalberix.wialon.data.model

/**
 * A driver of a resource and the unit it is bound to (null when none).
 */
data class DriverData(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val phone: String? = null,
    val unitId: Long? = null
)
