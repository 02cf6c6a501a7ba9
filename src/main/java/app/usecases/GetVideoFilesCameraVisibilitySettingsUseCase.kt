package app.usecases

import app.data.AppDataStore
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import javax.inject.Inject

/**
 * Which cameras (and whether the map) the user chose to see for one event's files of a unit, kept
 * on the device under the unit id and a key of the event. Null when nothing was chosen yet.
 */
class GetVideoFilesCameraVisibilitySettingsUseCase @Inject constructor(
    private val dataStore: AppDataStore
) {

    fun execute(unitId: Long, key: String): UnitStreamsSettings? {
        val stored = dataStore.getStreamsSettings(unitId, key)
        if (stored.camerasList.isEmpty()) return null
        return UnitStreamsSettings(
            stored.isMainMapVisible,
            stored.camerasList.map { StreamCamera(it.id, it.name ?: "", it.isVisible) }
        )
    }
}
