package dashboard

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
 * The monitored units sorted by motion: no messages (no position yet), no current data (the last
 * position is older than an hour), moving (speed above zero), stationary with the ignition on, or
 * stationary. Every motion key is there, an empty list when no unit has that state.
 */
class GetDashboardMotionTypes @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Map<UnitStatus, List<Map.Entry<AppUnit, UnitState>>>>() {

    override suspend fun execute(): Either<Failure, Map<UnitStatus, List<Map.Entry<AppUnit, UnitState>>>> {
        val now = System.currentTimeMillis()
        val result = linkedMapOf<UnitStatus, MutableList<Map.Entry<AppUnit, UnitState>>>()
        MOTION_STATES.forEach { result[it] = mutableListOf() }
        for (entry in dashboardUnits(itemRepository, sessionRepository).entries) {
            val position = entry.value.position
            val status = when {
                position == null -> UnitStatus.NO_MESSAGES
                now - position.timeMs > CURRENT_DATA_MS -> UnitStatus.NO_CURRENT_DATA
                position.speed > 0 -> UnitStatus.MOVING
                entry.value.ignition == true -> UnitStatus.STATIONARY_IGNITION_ON
                else -> UnitStatus.STATIONARY
            }
            result.getValue(status).add(entry)
        }
        return right(result)
    }

    private companion object {
        const val CURRENT_DATA_MS = 60 * 60 * 1000L
        val MOTION_STATES = listOf(
            UnitStatus.NO_MESSAGES,
            UnitStatus.NO_CURRENT_DATA,
            UnitStatus.DATA_DETERMINED_BY_LBS,
            UnitStatus.STATIONARY_IGNITION_ON,
            UnitStatus.MOVING,
            UnitStatus.STATIONARY
        )
    }
}
