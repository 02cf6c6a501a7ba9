package app.ui.contracts

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.UnitState

/**
 * The user's units, groups and resources and the units' states.
 */
interface ItemRepository {
    val resources: List<Resource>
    val groups: List<Group>
    fun getUnit(unitId: Long): AppUnit
    fun getUnitState(unitId: Long): UnitState
    fun getUnitStates(): Map<Long, UnitState>?
    fun unitStatesById(): Map<Long, UnitState>? = getUnitStates()
    /** The monitored units; [sync] follows the list's sync mode. */
    fun getUnits(sync: Boolean): List<AppUnit>
    fun units(sync: Boolean): List<AppUnit> = getUnits(sync)
    fun groupsWithUnits(sync: Boolean): Map<Group, List<AppUnit>>
    fun initUnit(unitId: Long)
    /** The name of the unit's device type; null when it has none. */
    fun getUnitHardware(unitId: Long): String?
}
