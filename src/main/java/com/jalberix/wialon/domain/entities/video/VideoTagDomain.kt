package com.jalberix.wialon.domain.entities.video

/**
 * The event a video file was recorded for: its time and duration (seconds), its name (null when
 * the recording was saved by hand) and its [type] (a NotificationType.type).
 */
data class VideoTagDomain(
    val eventTime: Long?,
    val duration: Long?,
    val name: String?,
    val type: String
)
