/*
 * The overload with arguments stores the unit and the time range and returns the instance. The
 * suspend execute then fetches the track from the repository, hands it to the shared
 * VideoTrackCache and returns it wrapped in Result.Success.
 */
package app.usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.video.VideoRepository
import app.video.VideoTrackCache
import com.jalberix.wialon.domain.entities.Position
import javax.inject.Inject

/**
 * Loads the unit's track between two times (epoch seconds) and keeps it for
 * GetPositionForFilesUseCase.
 */
class LoadUnitLocationsUseCase @Inject constructor(
    private val videoRepository: VideoRepository,
    private val trackCache: VideoTrackCache
) : UseCase<List<Position>>() {

    private var unitId = 0L
    private var from = 0L
    private var to = 0L

    fun execute(unitId: Long, from: Long, to: Long): LoadUnitLocationsUseCase {
        this.unitId = unitId
        this.from = from
        this.to = to
        return this
    }

    override suspend fun execute(): Either<Failure, List<Position>> {
        val track = videoRepository.getUnitLocations(unitId, from, to)
        // The track reaches the cache before the result is returned, so a caller that then asks
        // GetPositionForFilesUseCase reads positions from this load.
        trackCache.setTrack(track)
        return Result.Success(track)
    }
}
