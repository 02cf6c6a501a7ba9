/*
 * Presenter contract for an ItemsView that can show a unit, its position for a file, or its video
 * for a date.
 */
package app.videofiles

import app.unit.history.CalendarDate
import model.Unit
import model.VideoFile
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface VideoMapView : MvpPresenter<ItemsView> {

    fun showPosition(unit: Unit, file: VideoFile)

    fun showVideo(unit: Unit, date: CalendarDate)

    fun showUnit(unit: Unit)
}
