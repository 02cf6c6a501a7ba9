/*
 * Carries out the video settings screen's requests by handing each one to a use case and passing
 * results to the attached VideoSettingsView. View calls go through ifViewAttached, so any result
 * that arrives while no view is attached is dropped. Several requests start a stream and ignore
 * what it emits. Only getVisibilitySettings and updateUnitPosition report back to the view.
 */
package app.videofiles

import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.UnitProvider
import app.events.EventSubscriber
import app.mappers.toUnitInfo
import model.Unit
import model.VideoFilesModel
import app.usecases.GetPositionForFilesUseCase
import app.usecases.GetVideoFilesCameraVisibilitySettingsUseCase
import app.usecases.ListenUnitLocationUseCase
import app.usecases.LoadUnitLocationsUseCase
import app.usecases.SaveVideoFilesVisibilitySettingsUseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

class VideoSettingsPresenterImpl(
    private var getVideoUnitForMap: UnitProvider,
    private val subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val loadUnitLocations: LoadUnitLocationsUseCase,
    private val getPositionForFiles: GetPositionForFilesUseCase,
    private val saveVideoFilesVisibilitySettings: SaveVideoFilesVisibilitySettingsUseCase,
    private val getVideoFilesCameraVisibilitySettings: GetVideoFilesCameraVisibilitySettingsUseCase,
    private val analyticsPostEvent: AnalyticsPostEventUseCase,
    private val listenUnitLocation: ListenUnitLocationUseCase
) : SubscribingPresenter<VideoSettingsView>(subscriber), VideoSettingsPresenter {

    override fun updateUnitPosition(unitId: Long) {
        // This requires a current unit from the provider: the !! throws when there is none. The
        // view is told only when a position was found for unitId.
        val unit = getVideoUnitForMap.getCurrentUnit()?.toUnitInfo(null)!!
        unit.position = getPositionForFiles.execute(unitId)

        if (unit.position != null) {
            ifViewAttached { view -> view.showUnit(unit) }
        }
    }

    override fun getVisibilitySettings(locationTagId: Long, fileTimestamp: String, shouldShow: Boolean) {
        // The settings are read once, before listening starts. Every successful location update
        // re-sends that same snapshot, but only while the provider has a current unit. Failed
        // updates are ignored.
        val settings = getVideoFilesCameraVisibilitySettings.execute(locationTagId, fileTimestamp)
        listenUnitLocation.execute(locationTagId, true).subscribe {
            it.fold({}, {
                val unit = getVideoUnitForMap.getCurrentUnit()?.toUnitInfo(null)
                ifViewAttached { view ->
                    if (unit != null) {
                        view.showSettings(settings, shouldShow)
                    }
                }
            })
        }
    }

    override fun openVideoFiles(
        videoFilesModel: VideoFilesModel,
        unit: Unit,
        isBackEnabled: Boolean,
        markerPosition: Int,
        shouldFitMarkersToScreen: Boolean
    ) {
        navigator.openVideoFullScreen(
            videoFilesModel,
            unit,
            isBackEnabled,
            markerPosition,
            shouldFitMarkersToScreen
        )
    }

    override fun loadUnitLocations(unitId: Long, fromTime: Long, toTime: Long) {
        // Emitted results are not used here; the call only starts the load.
        loadUnitLocations.execute(unitId, fromTime, toTime).subscribe { }
    }

    override fun saveVisibilitySettings(locationTagId: Long, fileTimestamp: String, settings: UnitStreamsSettings) {
        // Saving is passed straight to the use case, and nothing is reported to the view.
        saveVideoFilesVisibilitySettings.execute(locationTagId, fileTimestamp, settings)
    }

    override fun trackEvent(name: String) {
        // Posts the event called name and ignores the outcome.
        analyticsPostEvent.execute(AnalyticsEvent(name)).subscribe { }
    }
}
