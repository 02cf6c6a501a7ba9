package com.jalberix.wialon.domain.entities

import java.util.SimpleTimeZone

/**
 * The server's current time in seconds, with the server's time zone.
 */
data class ServerTime(
    val time: Long,
    val timeZone: SimpleTimeZone
) {
    val timeInMs: Long
        get() = time * 1000
}
