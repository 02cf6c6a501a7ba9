package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView

/**
 * Sets the notifications-enabled flag on the [UnitCardView] to false.
 */
class ClearSessionFlagTask(
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    /**
     * Disables notifications unconditionally; repeated runs have the same effect and always
     * succeed.
     */
    override suspend fun execute(): Either<Failure, Unit> {
        sessionRepository.setNotificationsEnabled(false)
        return right(Unit)
    }
}
