/*
 * Use case that asks the UnitCardView to reload and then returns Right(Unit); repeated runs
 * trigger repeated reloads.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView

/**
 * Triggers a reload of the [UnitCardView].
 */
class ResetSessionTask(
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        sessionRepository.reload()
        return right(Unit)
    }
}
