/*
 * Declares the requests the video settings screen makes of its presenter; the answers reach
 * VideoSettingsView.
 */
package app.videofiles

import model.Unit
import model.VideoFilesModel
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface VideoSettingsPresenter : MvpPresenter<VideoSettingsView> {

    fun updateUnitPosition(unitId: Long)

    /**
     * The default of false holds for every caller that goes through this interface.
     * Implementations inherit it and cannot declare a default of their own.
     */
    fun getVisibilitySettings(locationTagId: Long, fileTimestamp: String, shouldShow: Boolean = false)

    fun saveVisibilitySettings(locationTagId: Long, fileTimestamp: String, settings: UnitStreamsSettings)

    fun trackEvent(name: String)

    fun loadUnitLocations(unitId: Long, fromTime: Long, toTime: Long)

    fun openVideoFiles(
        videoFilesModel: VideoFilesModel,
        unit: Unit,
        isBackEnabled: Boolean,
        markerPosition: Int,
        shouldFitMarkersToScreen: Boolean
    )
}
