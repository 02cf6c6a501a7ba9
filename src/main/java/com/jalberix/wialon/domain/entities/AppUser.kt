package com.jalberix.wialon.domain.entities

/**
 * The logged-in user of the tracking server.
 */
data class AppUser(
    val id: Long,
    val name: String,
    val settings: Settings = Settings()
)
