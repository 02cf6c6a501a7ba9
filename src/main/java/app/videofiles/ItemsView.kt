/*
 * View contract for showing a list of video files, an empty state, or calendar dates.
 */
package app.videofiles

import app.unit.history.CalendarDate
import model.VideoFile
import app.alert.StatusView

interface ItemsView : StatusView {

    fun showFiles(files: List<VideoFile>)

    fun showEmptyState()

    fun showCalendarDates(history: List<CalendarDate>)
}
