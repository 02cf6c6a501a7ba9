package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView

/**
 * Sets the "editable" flag on the [UnitCardView] to false.
 */
class ResetSessionFlagTask(
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    /**
     * Always writes false and always returns success; this task has no failure path.
     */
    override suspend fun execute(): Either<Failure, Unit> {
        sessionRepository.setEditable(false)
        return right(Unit)
    }
}
