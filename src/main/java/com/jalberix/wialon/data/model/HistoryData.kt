package com.jalberix.wialon.data.model

/**
 * The event lists of one history request; a list is null when it was not requested or the server
 * gave none.
 */
data class HistoryData(
    val llsAndSpeedings: List<Event>?,
    val fixedSpeedings: List<Event>?,
    val fuel: List<Event>?,
    val charge: List<Event>?,
    val tripsLlsEvents: List<Event>?,
    val registeredEvents: List<Event>?
)
