/*
 * Returns the info sections from the injected UnitCardView, wrapped in a success result without
 * checks.
 */
package app.background

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.UnitCardView

class GetSessionInfo(
    private val sessionRepository: UnitCardView,
) : UseCase<Any>() {

    override suspend fun execute(): Either<Failure, Any> =
        Result.Success(sessionRepository.getInfoSections())
}
