package app.unit.history

import timezone.ZoneTime

/**
 * One entry of the date strip: [offset] is 0 for today and -n for n days back; the entries
 * [LAST_WEEK] and [LAST_MONTH] stand for those periods. [date] is the start of the day.
 */
data class CalendarDate(
    val offset: Int,
    val date: ZoneTime
) {
    companion object {
        const val LAST_WEEK = 1
        const val LAST_MONTH = 2
    }
}

interface CalendarDateListener {
    fun onDateSelected(item: CalendarDate)
}
