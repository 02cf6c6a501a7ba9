package com.jalberix.wialon.domain.entities

/**
 * A message from the server's content system to the user; [time] in seconds.
 */
data class UserMessage(
    val messageId: Long?,
    val time: Long,
    val title: String,
    val text: String,
    val isRead: Boolean? = false
)
