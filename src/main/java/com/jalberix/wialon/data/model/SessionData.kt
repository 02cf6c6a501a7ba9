package com.jalberix.wialon.data.model

/**
 * A session on the tracking server: its id, the user and the token it was opened with.
 */
data class SessionData(
    val sessionId: String,
    val userId: Long,
    val userName: String,
    val token: String? = null,
    val serverTime: Long = 0L
)
