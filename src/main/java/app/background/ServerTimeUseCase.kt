package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.ServerTime
import javax.inject.Inject

/**
 * The tracking server's current time and time zone, as the session last saw them.
 */
class ServerTimeUseCase @Inject constructor(
    private val sessionRepository: UnitCardView
) : UseCase<ServerTime>() {

    override suspend fun execute(): Either<Failure, ServerTime> = right(sessionRepository.getServerTime())
}
