/*
 * Gives the session's current AppUser from the UnitCardView, either once through execute or as a
 * Flow built with the base class's asFlow helper.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppUser
import kotlinx.coroutines.flow.Flow

/**
 * Returns the active [AppUser] of the app.
 */
class GetCurrentUserTask(
    private val sessionRepository: UnitCardView
) : UseCase<AppUser>() {
    override suspend fun execute(): Either<Failure, AppUser> = right(sessionRepository.getCurrentUser())

    /**
     * Runs the same lookup as execute, wrapped by asFlow.
     */
    fun getUserFlow(): Flow<Either<Failure, AppUser>> = asFlow {
        sessionRepository.getCurrentUser()
    }
}
