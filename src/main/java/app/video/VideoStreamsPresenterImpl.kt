package app.video

import app.ui.contracts.StreamSettingsView
import app.ui.contracts.VideoFilesView2
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Unit as UnitInfoView

/**
 * The live streams of a unit's cameras: which cameras are shown (kept on the device per unit;
 * at first every camera of the unit) and each camera's stream address, asked from the server.
 */
class VideoStreamsPresenterImpl @Inject constructor(
    private val streamSettings: StreamSettingsView,
    private val videoFiles: VideoFilesView2
) : MvpBasePresenter<VideoStreamsView>(), VideoStreamsPresenter {

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun saveStreamsSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        streamSettings.saveUnitStreams(unitId, unitStreamsSettings)
        ifViewAttached { it.updateStreamsSettings(unitId, unitStreamsSettings) }
    }

    override fun openUnitStreams(unitInfo: UnitInfoView) {
        val stored = streamSettings.getUnitStreams(unitInfo.id)
        val settings = if (stored.camerasList.isNotEmpty()) stored else UnitStreamsSettings(
            stored.isMainMapVisible,
            unitInfo.videoSettings?.cameras.orEmpty().filter { it.isAvailable() }.map { StreamCamera(it.getId(), it.getName(), true) }
        )
        ifViewAttached { it.updateStreamsSettings(unitInfo.id, settings) }
    }

    /** Stops asking for stream addresses. */
    override fun closeUnitStreams(unitInfo: UnitInfoView) {
        scope.coroutineContext.cancelChildren()
    }

    override fun refreshUnitStreams(unitInfo: UnitInfoView) = openUnitStreams(unitInfo)

    /** Whether the streams start as soon as they are shown, and in a grid of two columns. */
    fun isAutoPlay(): Boolean = streamSettings.isAutoPlayEnabled()

    fun isGridMode(): Boolean = streamSettings.isGridMode()

    /** The live stream address of one camera; null when the server gives none. */
    fun streamUrl(unitId: Long, channel: Int, onUrl: (String?) -> Unit) {
        scope.launch {
            val url = withContext(Dispatchers.IO) {
                runCatching { videoFiles.getVideoUrl(unitId, LIVE_TIME, channel, LIVE) }.getOrNull()?.takeIf { it.isNotBlank() }
            }
            onUrl(url)
        }
    }

    companion object {
        /** Time 0 asks for the camera's stream as it is now. */
        private const val LIVE_TIME = 0L
        private const val LIVE = "live"
    }
}
