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
 * The monitored units sorted by connection: [UnitStatus.ONLINE] and [UnitStatus.OFFLINE]. Both
 * keys are always there, an empty list when no unit has that state.
 */
class GetDashboardConnectionStates @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Map<UnitStatus, List<Map.Entry<AppUnit, UnitState>>>>() {

    override suspend fun execute(): Either<Failure, Map<UnitStatus, List<Map.Entry<AppUnit, UnitState>>>> {
        val units = dashboardUnits(itemRepository, sessionRepository)
        return right(
            linkedMapOf(
                UnitStatus.ONLINE to units.entries.filter { it.value.isConnected },
                UnitStatus.OFFLINE to units.entries.filter { !it.value.isConnected }
            )
        )
    }
}
