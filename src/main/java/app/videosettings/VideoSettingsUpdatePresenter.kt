/*
 * Sends a camera list for the given id to UpdateVideoSettings and subscribes to the result. A Left
 * is reported through ErrorReporter with a fixed message, and a Right is ignored.
 */
package app.videosettings

import app.attrs.ErrorReporter
import app.core.fold
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import app.usecase.UpdateVideoSettings

class VideoSettingsUpdatePresenter(
    private val updateVideoSettings: UpdateVideoSettings,
): MvpBasePresenter<SettingsView>(), CameraSettingsPresenter {
    override fun updateCameras(id: Long, videoSettings: List<Triple<Int, Int, String>>) {
        updateVideoSettings.execute(id, videoSettings).subscribe { result ->
            result.fold(
                ifLeft = { ErrorReporter.report("handle error while update video settings") },
                ifRight = {  }
            )
        }
    }
}
