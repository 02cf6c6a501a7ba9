package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import javax.inject.Inject

/**
 * All monitored units with their last states, in the order of the unit list. A unit the server has
 * sent no state for gets an empty one.
 */
class GetAllUnits @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Map<AppUnit, UnitState>>() {

    override suspend fun execute(): Either<Failure, Map<AppUnit, UnitState>> {
        val states = itemRepository.getUnitStates()
        val units = LinkedHashMap<AppUnit, UnitState>()
        for (unit in itemRepository.getUnits(sessionRepository.isConnected())) {
            units[unit] = states?.get(unit.id) ?: UnitState(unit.id)
        }
        return right(units)
    }
}
