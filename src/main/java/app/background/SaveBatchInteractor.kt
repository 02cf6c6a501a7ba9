package app.background

import app.domain.Either
import app.domain.Result
import app.domain.UseCase
import app.failure.Failure
import app.ui.contracts.AnalyticsSink
import app.ui.contracts.BatchRepository
import app.ui.contracts.UnitCardView

class SaveBatchInteractor(
    private val session: UnitCardView,
    private val batchRepository: BatchRepository,
    analyticsRepository: AnalyticsSink,
) : UseCase<Unit>(analyticsRepository) {

    /**
     * Commits for the current user and token; whatever commitBatch returns is wrapped in Success.
     */
    override suspend fun execute(): Either<Failure, Unit> =
        batchRepository.commitBatch(session.userId, session.token)
            .let { Result.Success(it) }
}
