package app.util

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates and times as the pickers and the report screen show them, in a given time zone and the
 * device's 12/24-hour setting.
 */
object DateTimeFormatter {

    /** The time of day, e.g. "14:05" or "2:05 PM". */
    fun formatDateTime(context: Context, timeInMs: Long, timeZone: TimeZone): String =
        format(timeFormat(context), timeInMs, timeZone)

    /** The date, e.g. "16 Dec 2026", or "16 Dec" without the year. */
    fun formatDate(context: Context, timeInMs: Long, timeZone: TimeZone, withYear: Boolean = true): String =
        format(if (withYear) "dd MMM yyyy" else "dd MMM", timeInMs, timeZone)

    /** The time of day (same as [formatDateTime]). */
    fun formatTime(context: Context, timeInMs: Long, timeZone: TimeZone): String =
        formatDateTime(context, timeInMs, timeZone)

    /** Date first, then time: "Wed, 16 Dec 2026, 14:05". */
    fun formatDefault(context: Context, timeInMs: Long, timeZone: TimeZone): String =
        format("EEE, dd MMM yyyy, ${timeFormat(context)}", timeInMs, timeZone)

    /** Time first, then date: "14:05, Wed, 16 Dec 2026". */
    fun formatAlternate(context: Context, timeInMs: Long, timeZone: TimeZone): String =
        format("${timeFormat(context)}, EEE, dd MMM yyyy", timeInMs, timeZone)

    private fun timeFormat(context: Context): String =
        if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"

    private fun format(pattern: String, timeInMs: Long, timeZone: TimeZone): String =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { this.timeZone = timeZone }.format(Date(timeInMs))
}
