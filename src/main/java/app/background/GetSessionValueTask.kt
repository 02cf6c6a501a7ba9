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
) : UseCase() {

    /**
     * A null page range is returned as a successful result, not as a failure.
     */
    override suspend fun execute(): Either<Failure, Int?> =
        right(sessionRepository.getPageRange2())
}
