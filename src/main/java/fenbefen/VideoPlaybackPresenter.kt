/*
 * Handles playback timeline callbacks for a unit. It stores a camera's full-screen-map flag in the
 * unit's stream settings in AppDataStore. It saves an event at a timestamp and position through
 * SavePlaybackUseCase, tells the view whether this failed or succeeded, and posts the result to
 * analytics. It also looks up the current unit's position at a chosen time and, when one is found,
 * selects that unit on the view. Every view call goes through ifViewAttached, so results that
 * arrive while no view is attached are dropped.
 */
package fenbefen

import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.UnitProvider as GetVideoUnitForMapUseCase
import app.data.AppDataStore
import com.jalberix.wialon.data.repository.StreamCameraData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Position
import app.events.EventSubscriber
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter.ViewAction
import app.mappers.DomainMappers
import model.Unit
import app.usecases.GetPositionForFilesUseCase
import fenbefen.TimelineCallback as VideoPlaybackView
import playback.SavePlaybackUseCase

class VideoPlaybackPresenter(
    getVideoUnitForMap: GetVideoUnitForMapUseCase,
    sessionLocal: AppDataStore,
    subscriber: EventSubscriber,
    getPositionForPlayback: GetPositionForFilesUseCase,
    savePlayback: SavePlaybackUseCase,
    analyticsPostEvent: AnalyticsPostEventUseCase
) : SubscribingPresenter<VideoPlaybackView>(subscriber), TimelinePresenter {
    private val analyticsPostEvent: AnalyticsPostEventUseCase
    private val eventSubscriber: EventSubscriber
    private val sessionLocal: AppDataStore
    private var getVideoUnitForMap: GetVideoUnitForMapUseCase
    private val getPositionForPlayback: GetPositionForFilesUseCase
    private val savePlayback: SavePlaybackUseCase

    init {
        this.eventSubscriber = subscriber
        this.getVideoUnitForMap = getVideoUnitForMap
        this.sessionLocal = sessionLocal
        this.getPositionForPlayback = getPositionForPlayback
        this.savePlayback = savePlayback
        this.analyticsPostEvent = analyticsPostEvent
    }

    /**
     * Posts the save result as the string "true" or "false"; the subscription ignores whatever the
     * analytics call emits.
     */
    private fun trackSaveResult(is_saved: Boolean) {
        analyticsPostEvent.postEvent(
            AnalyticsEvent(
                "video_playback_save_file",
                "is_video_playback_file_saved",
                java.lang.String.valueOf(is_saved)
            )
        ).subscribe { }
    }

    override fun onPositionChanged(
        isMapFullScreen: Boolean,
        unitId: Long,
        cameraServerPort: Int
    ) {
        // Null when no settings are stored for the unit, and then nothing is written back.
        val streamsSettingsLocal: UnitStreamsSettingsData? = sessionLocal.getStreamsSettings(unitId)
        // Takes the first camera whose id equals cameraServerPort; the result is null when the
        // camera list is null or no camera matches.
        val findFirst: StreamCameraData? =
            streamsSettingsLocal?.camerasList?.stream()
                ?.filter { cam -> cam.id == cameraServerPort }?.findFirst()
                   ?.orElse(null)
        if (findFirst != null) {
            findFirst.setMapOnFullScreenVisible(isMapFullScreen)
        }
        if (streamsSettingsLocal != null) {
            // The matched camera is an element of streamsSettingsLocal, so saving the whole object
            // persists its changed flag; the object is written back even when no camera matched.
            sessionLocal.setStreamsSettings(unitId, streamsSettingsLocal)
        }
    }

    override fun onEventDetails(
        currTimeStamp: Long,
        cameraId: Int,
        tag: String,
        lat: Double?,
        lng: Double?,
        speed: Int?
    ) {
        // The save runs only when lat, lng and speed are all present; otherwise the view gets
        // neither the failure nor the success callback.
        if (lng != null && speed != null && lat != null) {
            savePlayback.save(
                currTimeStamp,
                tag,
                cameraId,
                lat,
                lng,
                speed
            ).subscribe {
                // The first branch handles a failed save and the second a successful one; each
                // updates the view and then posts analytics.
                it.fold({
                    ifViewAttached(ViewAction { view -> view.onLoadFailed() })
                    trackSaveResult(false)
                }, {
                    ifViewAttached(ViewAction { view -> view.onLoadComplete() })
                    trackSaveResult(true)
                })
            }
        }
    }

    /**
     * Seeking does nothing in this presenter.
     */
    override fun onSeek(progress: Long) {}

    override fun onTimeSet(currentTime: Long) {
        // Null when there is no current unit, which skips both the lookup and the view update.
        val unit: Unit? = getVideoUnitForMap.getCurrentUnit()?.let { DomainMappers.toUnit(it) }
        if (unit != null) {
            val domain: Position? = getPositionForPlayback.execute(currentTime)
            unit.setPosition(domain)
        }
        // A unit whose position lookup returned null is not passed to the view.
        if (unit != null && unit.getPosition() != null) {
            ifViewAttached(ViewAction { view -> view.onUnitSelected(unit) })
        }
    }
}
