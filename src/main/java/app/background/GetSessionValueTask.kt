package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView

/**
 * Reads the page-range value stored in [UnitCardView].
 */
class GetSessionValueTask(
    private val sessionRepository: UnitCardView
) : UseCase<Pair<Int, Int>>() {

    /**
     * The saved unit-details tab and its hold index.
     */
    override suspend fun execute(): Either<Failure, Pair<Int, Int>> =
        right(sessionRepository.getPageRange2())
}
