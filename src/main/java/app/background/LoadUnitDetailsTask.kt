package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.ItemRepository
import app.ui.contracts.ReportsRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType

/**
 * Loads the state and the unit for [unitId], and checks the report templates
 * for one of [ItemType.UNITS] (used to flip the "has report templates" flag
 * on the [AppUnit]).
 */
class LoadUnitDetailsTask(
    private val itemRepository: ItemRepository,
    private val reportsRepository: ReportsRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Pair<AppUnit, UnitState>>() {

    private var unitId: Long? = null

    override suspend fun execute(): Either<Failure, Pair<AppUnit, UnitState>> {
        // setUnitId must be called first, otherwise this throws NullPointerException.
        val id = unitId!!
        val unitState = itemRepository.getUnitState(id)
        val unit = itemRepository.getUnit(id)

        val reportTemplates = reportsRepository.getTemplates()
        val templateForUnits = reportTemplates?.firstOrNull { it.itemType == ItemType.UNITS }
        // The flag is only ever set to true here; a null list or one without a units template
        // leaves it unchanged.
        if (reportTemplates.isNullOrEmpty().not() && templateForUnits != null) {
            unit.setHasReportTemplates(true)
        }

        // The pair holds the unit first, then its state.
        return right(Pair(unit, unitState))
    }

    fun setUnitId(unitId: Long): LoadUnitDetailsTask {
        this.unitId = unitId
        return this
    }
}
