package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.InfoSectionItem
import com.jalberix.wialon.domain.entities.UnitState
import javax.inject.Inject

/**
 * Everything the unit's Info page shows: the unit, its state, the info sections in the user's order
 * with their open states, and a note about the unit's hardware (null when there is none).
 */
class PrepareUnitInfoUseCase @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: UnitCardView
) : UseCase<PrepareUnitInfoUseCase.UnitInfo>() {

    data class UnitInfo(
        val unit: AppUnit,
        val unitState: UnitState,
        val infoSections: List<InfoSectionItem>,
        val unitHardware: String?
    )

    private var unitId = 0L
    private var force = false

    /**
     * force fetches the unit's details from the server again before reading them.
     */
    fun with(unitId: Long, force: Boolean): PrepareUnitInfoUseCase {
        this.unitId = unitId
        this.force = force
        return this
    }

    override suspend fun execute(): Either<Failure, UnitInfo> {
        if (force) {
            itemRepository.initUnit(unitId)
        }
        return right(
            UnitInfo(
                unit = itemRepository.getUnit(unitId),
                unitState = itemRepository.getUnitState(unitId),
                infoSections = sessionRepository.getInfoSections(),
                unitHardware = itemRepository.getUnitHardware(unitId)
            )
        )
    }
}
