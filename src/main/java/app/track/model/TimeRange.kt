package app.track.model

import java.util.Calendar

/**
 * The unit and interval of a track: [start] and [end] in milliseconds; [calendar] carries the time
 * zone the interval is shown in.
 */
data class TimeRange(
    val unitId: Long,
    val start: Long,
    val end: Long,
    val calendar: Calendar
)
