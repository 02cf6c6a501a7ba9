/*
 * Presenter contract for a TimelineCallback view: it takes a set time, playback position updates,
 * seeks and requests for event details.
 */
package fenbefen

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface TimelinePresenter : MvpPresenter<TimelineCallback> {
    fun onTimeSet(endTime: Long)
    fun onPositionChanged(isPlaying: Boolean, position: Long, selectedItem: Int)
    fun onSeek(position: Long)
    fun onEventDetails(startTime: Long, endTime: Int, format: String, latitude: Double?, longitude: Double?, cameraId: Int?)
}
