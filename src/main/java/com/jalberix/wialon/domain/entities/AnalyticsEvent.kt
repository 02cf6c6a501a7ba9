package com.jalberix.wialon.domain.entities

/**
 * One analytics event: its [name], and optionally one parameter with its value.
 */
data class AnalyticsEvent(
    val name: String,
    val parameter: String? = null,
    val value: String? = null
) {
    val event: String
        get() = name
}
