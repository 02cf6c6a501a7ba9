package app.usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.video.VideoRepository
import com.jalberix.wialon.domain.entities.Position
import javax.inject.Inject

/**
 * The unit's current position; with refresh it is asked from the server rather than the session.
 * An unknown position is a failure.
 */
class ListenUnitLocationUseCase @Inject constructor(
    private val videoRepository: VideoRepository
) : UseCase<Position>() {

    private var unitId = 0L
    private var refresh = false

    fun execute(unitId: Long, refresh: Boolean): ListenUnitLocationUseCase {
        this.unitId = unitId
        this.refresh = refresh
        return this
    }

    override suspend fun execute(): Either<Failure, Position> {
        val position = videoRepository.getUnitLocation(unitId, refresh)
            ?: return Result.Error(Failure.Empty)
        return Result.Success(position)
    }
}
