package com.jalberix.wialon.data.model.item

/**
 * Display properties of a unit kept with it: whether its icon turns with the course
 * ([imageRotation] 1) and the colours of its track.
 */
data class UnitPropertyData(
    var imageRotation: Int = 0,
    var trackColor: String? = null,
    var trackSpeed: String? = null
)
