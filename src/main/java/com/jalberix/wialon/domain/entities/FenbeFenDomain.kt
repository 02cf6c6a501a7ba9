package com.jalberix.wialon.domain.entities

import java.util.TimeZone

/**
 * A video timeline: its bounds and the recorded segments inside them, in seconds.
 */
class FenbeFenDomain(
    val updateTime: Long,
    val startTime: Long,
    val endTime: Long,
    val timelineSegments: List<TimelineSegmentDomain>
) {
    @set:JvmName("assignTimeZone")
    var timeZone: TimeZone? = null

    fun setTimeZone(zone: TimeZone?) {
        timeZone = zone
    }
}
