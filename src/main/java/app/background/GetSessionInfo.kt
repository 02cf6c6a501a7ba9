package app.background

import app.domain.Either
import app.domain.Result
import app.domain.UseCase
import app.failure.Failure
import app.ui.contracts.UnitCardView

class GetSessionInfo(
    private val sessionRepository: UnitCardView,
) : UseCase<Any>() {

    /**
     * Always Success; infoSections is read each time execute runs.
     */
    override suspend fun execute(): Either<Failure, Any> =
        Result.Success(sessionRepository.infoSections)
}
