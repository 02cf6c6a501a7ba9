package com.jalberix.wialon.data.model

/**
 * A resource (the owner of geofences, templates, notifications and drivers) with the user's
 * access to it.
 */
data class ResourceData(
    val id: Long,
    val name: String,
    val userAccessLevel: Long? = null
)
