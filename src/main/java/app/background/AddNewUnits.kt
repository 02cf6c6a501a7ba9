package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * Adds every unit of the server that the monitoring list does not hold yet, shown.
 */
class AddNewUnits @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        val monitored = sessionRepository.getUnitIds(false).toSet()
        val added = itemRepository.getUnits(true).map { it.id }.filterNot { it in monitored }
        if (added.isNotEmpty()) {
            sessionRepository.setUnitsVisibility(added, true)
        }
        sessionRepository.hideLoading()
        return right(Unit)
    }
}
