package unitedit

import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * What the user can change about a unit on this device: whether the monitoring list and map show
 * it.
 */
class UnitEditViewModel @Inject constructor(
    private val sessionRepository: UnitCardView
) {
    fun isShown(unitId: Long): Boolean = unitId in sessionRepository.getUnitIds(true)

    fun setShown(unitId: Long, shown: Boolean) {
        sessionRepository.setUnitsVisibility(listOf(unitId), shown)
    }
}
