package com.jalberix.wialon.domain.entities

/**
 * An account kept on the device: the user it logs in as and the server it belongs to.
 */
data class AppAccount(
    val userId: Long,
    val userName: String,
    val serverUrl: String
)
