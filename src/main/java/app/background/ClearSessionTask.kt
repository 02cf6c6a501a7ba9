/*
 * Use case that tells the UnitCardView to hide its loading state, then returns Right(Unit);
 * execute has no Left branch of its own.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView

/**
 * Hides loading through the [UnitCardView].
 */
class ClearSessionTask(
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        sessionRepository.hideLoading()
        return right(Unit)
    }
}
