package com.jalberix.wialon.domain.entities.video

/**
 * Which streams of a unit are shown, and whether the map is shown beside them.
 */
data class UnitStreamsSettings(
    val isMainMapVisible: Boolean,
    val camerasList: List<StreamCamera>
)
