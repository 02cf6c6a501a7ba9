/*
 * Loads and shows the video files of a unit over a time range and the list of calendar dates to
 * pick that range from. The view hooks start from the server time and zone: showUnit builds the
 * dates and loads the last thirty days, while showVideo loads the range for one chosen date. Files
 * are filtered, mapped, grouped by time and passed to the view. showPosition opens the video list
 * for one group. Times are kept in seconds, while Calendar and Date work in milliseconds.
 */
package app.videofiles

import app.events.EventSubscriber
import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.background.ServerTimeUseCase
import app.unit.history.CalendarDate
import mappers.mapToVideoFilesModels
import model.Unit
import model.VideoFile
import model.VideoFilesModel
import timezone.ZoneTime
import usecases.VideoFilesUseCase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

class VideoCalendarPresenter(
        subscriber: EventSubscriber,
        private val navigator: Navigator,
        private val getVideoFiles: VideoFilesUseCase,
        private val getServerTimeWithZone: ServerTimeUseCase
) : SubscribingPresenter<ItemsView>(subscriber), VideoMapView {


    /**
     * Takes seconds and gives back seconds for local midnight of that instant in the given zone,
     * so a day's start follows the server zone rather than the device zone.
     */
    private fun startOfDay(time: Long, zone: SimpleTimeZone): Long {
        val calendar = Calendar.getInstance(zone).apply {
            timeInMillis = time * 1000
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.time.time / 1000
    }

    /**
     * Subtracts 30 × 86400 = 2,592,000 seconds.
     */
    private fun minusThirtyDays(time: Long) = time - (86400 * 30)

    // Consecutive files with the same time share one entry.
    private fun groupByDay(list: List<VideoFilesModel>, zoneTime: SimpleTimeZone): List<VideoFile> {
        var lastDate = 0L
        val hours = arrayListOf<VideoFile>()
        // Sorting by date, then by time, puts files with the same time next to each other, which
        // the check against lastDate needs in order to merge them.
        for (item in list.sortedWith(compareBy(NameSelector.DATE_SELECTOR, TimeSelector.TIME_SELECTOR))) {
            if (lastDate != item.time) {
                lastDate = item.time
                hours.add(VideoFile(mutableListOf(item), item.date, lastDate, item.name, zoneTime))
            } else {
                hours.last().items.add(item)
            }
        }
        // The final order is by time alone, not by date first.
        return hours.sortedBy { it.time }
    }

    override fun showPosition(unitModel: Unit, item: VideoFile) {
        // Uses the group's own zone when it has one and the default zone otherwise; item.time is
        // in seconds, so it is scaled to milliseconds for Date.
        val format = SimpleDateFormat("MMM dd, yyyy / HH:mm:ss", Locale.getDefault()).apply {
            item.timeZone?.let { timeZone = it }
        }
        navigator.openVideoList(unitModel, format.format(Date(item.time * 1000)), item.items.sortedBy { it.id })
    }

    private fun requestVideoFiles(unitId: Long, from: Long, to: Long, zone: SimpleTimeZone) {
        // Keeps only files whose first tag has both an event time and a duration; a failed request
        // shows the empty state instead.
        getVideoFiles.getVideoFiles(unitId, from, to).subscribe {
            it.fold({
                runOnView { view -> view.showEmptyState() }
            }, { list ->
                runOnView { view ->
                    view.showFiles(groupByDay(mapToVideoFilesModels(list.filter { it.tags.first().eventTime != null
                            && it.tags.first().duration != null }), zone))
                }
            })
        }
    }

    override fun showVideo(unitModel: Unit, calendar: CalendarDate) {
        getServerTimeWithZone.subscribe { result ->
            result.fold({
                runOnView { view -> view.showEmptyState() }
            }, { serverTime ->
                // Today, last week and last month end at the current server time.
                val endTime = when (calendar.offset) {
                    0 -> serverTime.time
                    1 -> serverTime.time
                    2 -> serverTime.time
                    else -> calendar.date.time + (24 * 3600)
                }
                // Subtracting one second keeps the end of a day range inside that day: midnight +
                // 86400 − 1 is 23:59:59.
                requestVideoFiles(unitModel.id, calendar.date.time, endTime - 1, serverTime.timeZone)
            })
        }
    }

    override fun showUnit(unitModel: Unit) {
        getServerTimeWithZone.subscribe { result ->
            result.fold({
                runOnView { view -> view.showEmptyState() }
            }, { serverTime ->
                val dates = (0.downTo(-300)).map {
                    CalendarDate(it, ZoneTime(startOfDay(serverTime.time + (it * 86400000L / 1000),
                            serverTime.timeZone), serverTime.timeZone))
                }.toMutableList()
                // Offset 2 starts at midnight 30 days back and offset 1 starts at midnight 7 days
                // back.
                dates.add(CalendarDate(2, ZoneTime(startOfDay(serverTime.time - (86400 * 30), serverTime.timeZone), serverTime.timeZone)))
                dates.add(CalendarDate(1, ZoneTime(startOfDay(serverTime.time - (86400 * 7), serverTime.timeZone), serverTime.timeZone)))
                // Descending offset order puts the last month first, then the last week, then
                // today, then the older days.
                val response = dates.sortedByDescending { it.offset }
                runOnView { view ->
                    view.showCalendarDates(response)
                    // The first load covers the thirty days up to the current server time.
                    requestVideoFiles(unitModel.id,
                            minusThirtyDays(serverTime.time), serverTime.time, serverTime.timeZone)
                }
            })
        }
    }

    /**
     * Gives the primary sort key for groupByDay; TimeSelector gives the secondary one.
     */
    private class NameSelector : (VideoFilesModel) -> Comparable<*>? {
        override fun invoke(p1: VideoFilesModel) = p1.date

        companion object {
            val DATE_SELECTOR = NameSelector()
        }
    }

    private class TimeSelector : (VideoFilesModel) -> Comparable<*>? {
        override fun invoke(p1: VideoFilesModel) = p1.time

        companion object {
            val TIME_SELECTOR = TimeSelector()
        }
    }
}
