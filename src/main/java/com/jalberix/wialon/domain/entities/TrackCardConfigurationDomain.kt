package com.jalberix.wialon.domain.entities

/**
 * How the track player's card opens.
 */
data class TrackCardConfigurationDomain(
    val state: State = State.HALF_EXPANDED
) {
    enum class State {
        COLLAPSED,
        HALF_EXPANDED,
        EXPANDED
    }
}
