package app.background

import app.core.Either
import app.core.UseCase
import app.core.left
import app.core.right
import app.failure.Failure
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import javax.inject.Inject

/**
 * All monitored units with their last states and their command and report flags, in the order of
 * the unit list ([LoadUnitsWithStatusTask]). A unit the server has sent no state for gets an empty one.
 */
class GetAllUnits @Inject constructor(
    private val unitsWithStatus: LoadUnitsWithStatusTask
) : UseCase<Map<AppUnit, UnitState>>() {

    override suspend fun execute(): Either<Failure, Map<AppUnit, UnitState>> =
        unitsWithStatus.await().fold({ left(it) }, { units ->
            right(units.mapValues { (unit, state) -> state ?: UnitState(unit.id) })
        })
}
