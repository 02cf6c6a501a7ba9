package app.background

import failure.Failure
import app.ui.contracts.UnitCardView
import usecase.Either
import usecase.Result
import usecase.UseCase

class SessionFlagTask(
    private val sessionRepository: UnitCardView
) : UseCase() {

    /**
     * Always succeeds, with isReportsEnabled read from the UnitCardView when execute runs.
     */
    override suspend fun execute(): Either<Failure, Boolean> {
        return Result.success(sessionRepository.isReportsEnabled)
    }
}
