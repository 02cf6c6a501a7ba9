/*
 * The execute overload with arguments stores the unit and its cameras and returns the instance.
 * The suspend execute without arguments then sends them to updateVideoSettings and wraps the
 * return in Result.Success, so the stored values must be set first.
 */
package app.usecase

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.video.VideoRepository
import javax.inject.Inject

/**
 * Writes a unit's cameras to the server as (id, flags, name) triples.
 */
class UpdateVideoSettings @Inject constructor(
    private val videoRepository: VideoRepository
) : UseCase<Unit>() {

    private var unitId = 0L
    private var cameras: List<Triple<Int, Int, String>> = emptyList()

    fun execute(unitId: Long, cameras: List<Triple<Int, Int, String>>): UpdateVideoSettings {
        this.unitId = unitId
        this.cameras = cameras
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> =
        Result.Success(videoRepository.updateVideoSettings(unitId, cameras))
}
