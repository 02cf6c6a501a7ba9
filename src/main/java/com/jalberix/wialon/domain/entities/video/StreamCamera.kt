package com.jalberix.wialon.domain.entities.video

/**
 * A camera (channel) of a unit and whether its stream is shown.
 */
data class StreamCamera(
    val id: Int,
    val name: String,
    var isVisible: Boolean = true
)
