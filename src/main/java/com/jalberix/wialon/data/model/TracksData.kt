package com.jalberix.wialon.data.model

/**
 * A loaded track with the events found in it. [llsAndSpeedingEvents] holds the event lists by
 * kind ("trips", "lls", "speedings", "charge").
 */
data class TracksData(
    val tracksInfo: TracksInfoData,
    val llsAndSpeedingEvents: Map<String, List<Event>>? = null,
    val fixedSpeedings: List<Event>? = null,
    val registeredEvents: List<Event>? = null
)
