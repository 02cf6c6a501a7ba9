package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.data.ItemsRemote
import app.failure.Failure
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * True when the server has units that the hand-made monitoring list (the session's units) does not
 * hold yet. A list that follows the server (sync mode) never has new units to offer.
 */
class IsNewUnitsAvailable @Inject constructor(
    private val itemRepository: ItemRepository,
    private val itemsRemote: ItemsRemote,
    private val sessionRepository: UnitCardView
) : UseCase<Boolean>() {

    override suspend fun execute(): Either<Failure, Boolean> {
        if (sessionRepository.isConnected()) return right(false)
        val monitored = itemRepository.getUnits(false).map { it.id }.toSet()
        return right(itemsRemote.unitIds().any { it !in monitored })
    }
}
