/*
 * Compares unit checkbox states with the units already loaded, sends the resulting id lists to the
 * batch repository in one call, then stores the selection and visibility in the session.
 * setUnitStates must run before execute: it clears the three lists and supplies the states and
 * visibility flag read there.
 */
package app.background

import com.jalberix.wialon.domain.entities.AppUnit
import app.failure.Failure
import app.ui.contracts.UnitCardView
import repository.UnitRepository
import app.core.Either
import app.core.Result
import app.core.UseCase

class UnitStateSyncTask(
    private val itemRepository: UnitRepository,
    private val session: UnitCardView,
    private val batchRepository: app.ui.contracts.BatchRepository
) : UseCase<Unit>() {

    private lateinit var unitStates: Map<Long, Boolean>
    private var visible: Boolean? = null
    private val removedIds = mutableListOf<Long>()
    private val addedIds = mutableListOf<Long>()
    private val selectedIds = mutableListOf<Long>()

    fun setUnitStates(unitStates: Map<Long, Boolean>, visible: Boolean): UnitStateSyncTask {
        addedIds.clear()
        removedIds.clear()
        selectedIds.clear()
        this.unitStates = unitStates
        this.visible = visible
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> {
        definePositions(itemRepository.getUnits())
        // The server's monitored set: checked units not loaded yet are added, unchecked loaded ones removed.
        batchRepository.saveBatch(session.getUserId(), removedIds, addedIds, selectedIds, session.sortMode, session.getToken())
        // visible!! throws if setUnitStates was never called.
        session.setSelectedUnits(selectedIds, visible!!)
        return Result.success(Unit)
    }

    private fun definePositions(units: List<AppUnit>) {
        // Example: loaded units {1, 2} and states {1: true, 2: false, 3: true} give selectedIds
        // [1, 3], removedIds [3] (checked but not loaded) and addedIds [2] (loaded but unchecked).
        for ((key, checked) in unitStates) {
            val containsUnit = units.firstOrNull { it.id == key } != null
            if (checked) {
                selectedIds.add(key)
            }
            if (!containsUnit && checked) {
                removedIds.add(key)
            }
            if (containsUnit && !checked) {
                addedIds.add(key)
            }
        }
    }
}
