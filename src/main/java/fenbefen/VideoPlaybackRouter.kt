/*
 * Mosby presenter contract for navigation on the playback screen, with FenbeFenView as its view
 * type. It covers leaving the screen, opening the date and date-time pickers, a camera, the video
 * player and a video file. The picker and camera calls take the PlaybackTimelineFragment that
 * requested them, and optional time bounds are passed as nullable epoch millis.
 */
package fenbefen

import app.videosettings.VideoSettingsPresentation
import com.jalberix.wialon.domain.entities.FenbeFenDomain
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import java.util.Calendar
import model.Unit

/**
 * Navigation for the playback screen, using FenbeFenView as the GeoFencesController view
 * type.
 */
interface VideoPlaybackRouter : MvpPresenter<FenbeFenView> {
    fun finishScreen();

    fun openDatePicker(calendar: Calendar, maxTime: Long?, settingsState: PlaybackTimelineFragment)

    fun openDateTimePicker(
        calendar: Calendar,
        showDatePicker: Boolean,
        minTime: Long?,
        maxTime: Long?,
        settingsState: PlaybackTimelineFragment
    )

    fun openCamera(
        camera: VideoSettingsPresentation,
        cameraServerPort: Int,
        settingsState: PlaybackTimelineFragment
    )

    fun openVideoPlayer(
        unit: Unit,
        currTimeStamp: Long,
        streamStartTime: Long,
        cameraId: Int
    )

    fun goBack()

    fun openVideoFile(
        timeline: FenbeFenDomain,
        timeStamp: Long,
        unitId: Int,
        fileUrl: String
    )
}
