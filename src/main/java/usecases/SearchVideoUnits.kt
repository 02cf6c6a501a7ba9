/*
 * Takes no parameters and wraps the repository's video units in Result.Success.
 */
package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.video.VideoRepository
import com.jalberix.wialon.domain.entities.AppUnit
import javax.inject.Inject

/**
 * The units that have video, for the video tab.
 */
class SearchVideoUnits @Inject constructor(
    private val videoRepository: VideoRepository
) : UseCase<List<AppUnit>>() {

    /**
     * The list is returned as the repository gives it, without filtering.
     */
    override suspend fun execute(): Either<Failure, List<AppUnit>> =
        Result.Success(videoRepository.getVideoUnits())
}
