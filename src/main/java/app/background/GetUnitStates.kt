/*
 * Builds a map from each group to its units and their stored states, then flags groups and units
 * that have commands or report templates. loadUnitStates drives the whole pass inside toFlow. It
 * fills the map first, then changes the group and unit objects in place through the two marking
 * helpers.
 */
package app.background

import app.core.UseCase
import app.ui.contracts.CommandRepository
import app.ui.contracts.ItemRepository
import app.ui.contracts.ReportsRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType

class GetUnitStates(
    private val itemRepository: ItemRepository,
    private val session: UnitCardView,
    private val commandRepository: CommandRepository,
    private val reportsRepository: ReportsRepository,
) : UseCase<Map<Group, Map<AppUnit, UnitState?>>>() {

    fun loadUnitStates() = toFlow<Map<Group, Map<AppUnit, UnitState?>>> {
        // The connection flag is passed to groupsWithUnits, so the grouping it returns depends on
        // whether the session is connected.
        val sync = session.isConnected()
        val unitStatesMap = itemRepository.unitStatesById()
        val map = mutableMapOf<Group, Map<AppUnit, UnitState?>>()
        for ((group, items) in itemRepository.groupsWithUnits(sync)) {
            val itemStates = mutableMapOf<AppUnit, UnitState?>()
            for (item in items) {
                // A unit with no stored state maps to null, and so does every unit when the state
                // map itself is null.
                itemStates[item] = unitStatesMap?.get(item.id)
            }
            map[group] = itemStates
        }
        markUnitsWithCommands(map)
        markUnitsWithTemplates(map)
        return@toFlow map
    }

    private fun markUnitsWithCommands(units: Map<Group, Map<AppUnit, UnitState?>>) =
        units.forEach { (group, items) ->
            items.keys.forEach {
                // userAccessLevel must be non-null for every unit. A group is flagged once any of
                // its units has a command. Flags are only ever set to true and never cleared.
                val commands = commandRepository.commandsFor(it.id, it.userAccessLevel!!)
                if (commands.isNotEmpty()) {
                    group.hasCommands = true
                    it.hasCommands = true
                }
            }
        }

    private fun markUnitsWithTemplates(unitTypeOptions: Map<Group, Map<AppUnit, UnitState?>>) {
        val templates = reportsRepository.templates()
        unitTypeOptions.forEach { (group, items) ->
            items.keys.forEach { unit ->
                templates?.find { it.itemType == ItemType.GROUPS }.let {
                    if (!templates.isNullOrEmpty() && it != null)
                        group.hasReportTemplates = true
                }
                // Likewise, each unit is flagged when any template targets UNITS.
                templates?.find { it.itemType == ItemType.UNITS }.let {
                    if (!templates.isNullOrEmpty() && it != null)
                        unit.hasReportTemplates = true
                }
            }
        }
    }
}
