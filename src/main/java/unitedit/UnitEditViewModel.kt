package unitedit

import app.events.EventObservable
import app.events.EventType
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * What the user can change about a unit on this device: whether the monitoring list and map show
 * it (the lists and the map load their units again).
 */
class UnitEditViewModel @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val eventObservable: EventObservable
) {
    fun isShown(unitId: Long): Boolean = unitId in sessionRepository.getUnitIds(true)

    fun setShown(unitId: Long, shown: Boolean) {
        sessionRepository.setUnitsVisibility(listOf(unitId), shown)
        eventObservable.post(EventType.UNIT_UPDATE)
    }
}
