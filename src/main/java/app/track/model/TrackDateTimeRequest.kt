package app.track.model

import java.util.Calendar

/**
 * Opens the date-time picker for one end of the track interval: [time] is the current value,
 * [minTime]/[maxTime] the bounds in milliseconds (null: none).
 */
data class TrackDateTimeRequest(
    val time: Calendar,
    val minTime: Long?,
    val maxTime: Long?,
    val isFrom: Boolean
)
