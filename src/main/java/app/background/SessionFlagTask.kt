/*
 * Reports whether reports are enabled for the session, reading the flag afresh on every run and
 * always returning success.
 */
package app.background

import app.failure.Failure
import app.ui.contracts.UnitCardView
import app.core.Either
import app.core.Result
import app.core.UseCase

class SessionFlagTask(
    private val sessionRepository: UnitCardView
) : UseCase<Boolean>() {

    override suspend fun execute(): Either<Failure, Boolean> {
        return Result.success(sessionRepository.isReportsEnabled)
    }
}
