/*
 * Returns the session repository's readiness flag as a success each time it runs; no failure is
 * ever produced.
 */
package app.background

import app.failure.Failure
import repository.SessionRepository
import app.core.Either
import app.core.Result
import app.core.UseCase

class SessionStateTask(private val sessionRepository: SessionRepository) : UseCase<Boolean>() {

    override suspend fun execute(): Either<Failure, Boolean> {
        return Result.success(sessionRepository.isSessionReady)
    }
}
