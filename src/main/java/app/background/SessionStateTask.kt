package app.background

import failure.Failure
import repository.SessionRepository
import usecase.Either
import usecase.Result
import usecase.UseCase

/**
 * Reports sessionRepository.isSessionReady as a success and never yields a failure.
 */
class SessionStateTask(private val sessionRepository: SessionRepository) : UseCase() {

    override suspend fun execute(): Either<Failure, Boolean> {
        return Result.success(sessionRepository.isSessionReady)
    }
}
