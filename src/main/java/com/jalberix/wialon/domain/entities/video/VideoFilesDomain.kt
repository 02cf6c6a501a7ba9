package com.jalberix.wialon.domain.entities.video

/**
 * A recorded video file of a unit's camera: its channel, start and duration (seconds), where it
 * is fetched from, whether it is still only on the device ([local]), and the event tags it was
 * recorded for.
 */
data class VideoFilesDomain(
    val unitId: Long,
    val channelId: Int,
    val startTime: Long,
    val duration: Long,
    val url: String,
    val local: Boolean,
    val tags: List<VideoTagDomain>
)
