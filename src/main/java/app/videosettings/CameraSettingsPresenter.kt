/*
 * Presenter contract that receives a unit's camera summary triples.
 */
package app.videosettings

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface CameraSettingsPresenter : MvpPresenter<SettingsView> {
    fun updateCameras(unitId: Long, cameras: List<Triple<Int, Int, String>>)
}
