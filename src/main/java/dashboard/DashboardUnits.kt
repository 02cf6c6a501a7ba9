package dashboard

import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState

/**
 * The monitored units with their states, in list order; a unit without a state gets an empty one.
 */
internal fun dashboardUnits(itemRepository: ItemRepository, sessionRepository: UnitCardView): Map<AppUnit, UnitState> {
    val states = itemRepository.getUnitStates()
    val units = LinkedHashMap<AppUnit, UnitState>()
    for (unit in itemRepository.getUnits(sessionRepository.isConnected())) {
        units[unit] = states?.get(unit.id) ?: UnitState(unit.id)
    }
    return units
}
