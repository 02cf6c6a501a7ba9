package com.jalberix.wialon.data.model.item

/**
 * A profile field of a unit (vehicle type, brand, ...).
 */
data class ProfileFieldData(
    val id: Long,
    val unitId: Long,
    val name: String,
    val value: String
)
