package app.data

import com.jalberix.wialon.domain.entities.AppUnit
import gf.UnitRepository as LocalUnits
import repository.UnitRepository
import javax.inject.Inject

/**
 * The units of the monitoring list, as the local database has them.
 */
class LocalUnitsRepository @Inject constructor(private val localUnits: LocalUnits) : UnitRepository {

    override fun getUnits(): List<AppUnit> = localUnits.getUnits(false).map { it.toAppUnit() }
}
