package app.usecases

import app.video.VideoTrackCache
import com.jalberix.wialon.domain.entities.Position
import javax.inject.Inject

/**
 * Where the unit was at a playback time (epoch seconds), from the track that
 * LoadUnitLocationsUseCase loaded for the clip; null while none is loaded.
 */
class GetPositionForFilesUseCase @Inject constructor(
    private val trackCache: VideoTrackCache
) {

    fun execute(time: Long): Position? = trackCache.positionAt(time)
}
