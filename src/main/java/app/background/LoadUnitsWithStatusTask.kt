package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.CommandRepository
import app.ui.contracts.ItemRepository
import app.ui.contracts.ReportsRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType

/**
 * Loads the list of units (using a flag from the [UnitCardView])
 * together with their [UnitState]s, then enriches the units with the
 * "has report templates" / "has commands" flags.
 */
class LoadUnitsWithStatusTask(
    private val itemRepository: ItemRepository,
    private val commandRepository: CommandRepository,
    private val reportsRepository: ReportsRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Map<AppUnit, UnitState?>>() {

    /**
     * Templates are fetched once, so every unit gets the same report-template result.
     */
    private fun applyUnitPermissions(map: Map<AppUnit, UnitState?>) {
        val reportTemplates = reportsRepository.getTemplates()
        for ((unit, _) in map) {
            val templateForUnits = reportTemplates?.firstOrNull { it.itemType == ItemType.UNITS }
            if (reportTemplates.isNullOrEmpty().not() && templateForUnits != null) {
                unit.setHasReportTemplates(true)
            }
            // Every unit needs a non-null userAccessLevel, otherwise this throws
            // NullPointerException.
            val unitCommands = commandRepository.getCommands(unit.id, unit.userAccessLevel!!)
            if (unitCommands.isNotEmpty()) {
                unit.setHasCommands(true)
            }
        }
    }

    override suspend fun execute(): Either<Failure, Map<AppUnit, UnitState?>> {
        val currentUnit = sessionRepository.isConnected()
        val unitState = itemRepository.getUnitStates()
        // Units switched off for monitoring (the unit's edit screen, the units choice) are left out.
        val hidden = sessionRepository.getUnitIds(false) - sessionRepository.getUnitIds(true).toSet()
        val unitList = itemRepository.getUnits(currentUnit).filter { it.id !in hidden }

        // LinkedHashMap keeps the order returned by getUnits.
        val linkedHashMap = LinkedHashMap<AppUnit, UnitState?>()
        for (unit in unitList) {
            // A null state map or a missing id maps the unit to null; the unit is not dropped.
            val nullable = unitState?.get(unit.id)
            linkedHashMap[unit] = nullable
        }
        applyUnitPermissions(linkedHashMap)
        return right(linkedHashMap)
    }
}
