package com.jalberix.wialon.data.model

/**
 * A unit group as stored on the device.
 */
data class GroupData(
    val id: Long,
    val name: String,
    val units: List<Long> = emptyList(),
    val iconUrl: String? = null,
    val userAccessLevel: Long? = null
)
