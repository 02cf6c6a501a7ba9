package app.session

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * True while the unit list follows the server (sync mode): its rows then cannot be removed by
 * hand.
 */
class IsHostingMonitoringMode @Inject constructor(
    private val sessionRepository: UnitCardView
) : UseCase<Boolean>() {

    override suspend fun execute(): Either<Failure, Boolean> = right(sessionRepository.isConnected())
}
