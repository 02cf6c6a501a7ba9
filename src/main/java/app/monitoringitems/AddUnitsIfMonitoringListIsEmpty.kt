package app.monitoringitems

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * When the loaded monitoring list came back empty, puts all the server's units on it, so a new user
 * does not start with an empty screen.
 */
class AddUnitsIfMonitoringListIsEmpty @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    private var isEmpty = false

    fun create(isEmpty: Boolean): AddUnitsIfMonitoringListIsEmpty {
        this.isEmpty = isEmpty
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> {
        if (isEmpty && sessionRepository.getUnitIds(false).isEmpty()) {
            val all = itemRepository.getUnits(true).map { it.id }
            if (all.isNotEmpty()) {
                sessionRepository.setUnitsVisibility(all, true)
            }
        }
        return right(Unit)
    }
}
