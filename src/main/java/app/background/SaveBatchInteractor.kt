/*
 * Commits the pending batch using the user id and token read from the UnitCardView, and wraps the
 * commit result in a success. It is the only use case here that passes its analytics sink to the
 * base.
 */
package app.background

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.AnalyticsSink
import app.ui.contracts.BatchRepository
import app.ui.contracts.UnitCardView

class SaveBatchInteractor(
    private val session: UnitCardView,
    private val batchRepository: BatchRepository,
    analyticsRepository: AnalyticsSink,
) : UseCase<Unit>(analyticsRepository) {

    override suspend fun execute(): Either<Failure, Unit> =
        batchRepository.commitBatch(session.getUserId(), session.getToken())
            .let { Result.Success(it) }
}
