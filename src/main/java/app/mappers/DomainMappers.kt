package app.mappers

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import model.Unit

/**
 * Joins a domain unit with its state into the unit the screens show.
 */
object DomainMappers {

    fun toUnit(unit: AppUnit, state: UnitState? = null): Unit =
        Unit(unit.id, unit.name).apply {
            iconUrl = unit.iconUrl
            userAccessLevel = unit.userAccessLevel
            measureSystem = unit.measureSystem ?: 0
            hasCommands = unit.hasCommands
            hasReportTemplates = unit.hasReportTemplates
            position = state?.position
            details = unit.details
            videoSettings = unit.videoSettings
            attachedDrivers = unit.drivers
        }

    fun mapUnit(unit: AppUnit, state: UnitState?): Unit = toUnit(unit, state)
}

fun AppUnit.toUnitInfo(state: UnitState?): Unit = DomainMappers.toUnit(this, state)

/**
 * The list screens take the same unit model, so the list is handed on as it is.
 */
fun List<Unit>.toAppUnitList(): List<Unit> = this
