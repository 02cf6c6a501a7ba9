package com.jalberix.wialon.domain.entities

/**
 * A span of recorded video, in seconds.
 */
data class TimelineSegmentDomain(
    val startTime: Long,
    val endTime: Long
)
