package app.usecases

import app.data.AppDataStore
import com.jalberix.wialon.data.repository.StreamCameraData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import javax.inject.Inject

/**
 * Keeps on the device which cameras (and whether the map) the user chose to see for one event's
 * files of a unit, under the unit id and a key of the event.
 */
class SaveVideoFilesVisibilitySettingsUseCase @Inject constructor(
    private val dataStore: AppDataStore
) {

    fun execute(unitId: Long, key: String, settings: UnitStreamsSettings) {
        dataStore.setStreamsSettings(
            unitId,
            key,
            UnitStreamsSettingsData(
                settings.isMainMapVisible,
                settings.camerasList.map { StreamCameraData(it.id, it.name, it.isVisible) }
            )
        )
    }
}
