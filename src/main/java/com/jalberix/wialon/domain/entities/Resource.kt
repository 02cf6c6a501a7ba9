package com.jalberix.wialon.domain.entities

/**
 * A resource of the tracking server (owner of geofences, drivers, templates, notifications).
 */
data class Resource(
    val id: Long,
    val name: String
)
