package com.jalberix.wialon.data.model.item

/**
 * A trailer of a resource and the unit it is bound to (null when none).
 */
data class Trailer(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val unitId: Long? = null
)
