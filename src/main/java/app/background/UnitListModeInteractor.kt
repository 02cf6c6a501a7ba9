/*
 * Applies a change of unit list mode together with its selection, then records two analytics
 * events. setMode picks one of two paths. For items, it compares the selection with the loaded
 * units and saves a batch. For groups, it builds a map from each group to a boolean state and
 * stores it. The initialLoad field is shared state: each call sets it, and both paths pass it to
 * the repository.
 */
package app.background

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.AnalyticsSink
import app.ui.contracts.BatchRepository
import app.ui.contracts.ItemRepository
import app.ui.contracts.ItemStateRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Group
import kotlinx.coroutines.flow.Flow

class UnitListModeInteractor(
    private val itemRepository: ItemRepository,
    private val batchRepository: BatchRepository,
    private val itemStateRepository: ItemStateRepository,
    private val session: UnitCardView,
    private val analyticsRepository: AnalyticsSink,
) : UseCase<Unit>() {

    private var initialLoad = true

    fun setMode(isItem: Boolean, itemsIds: List<Long>, mode: Int): Flow<Either<Failure, Unit>> = toFlow<Unit> {
        // Mode 1 is the synchronized mode
        initialLoad = mode == 1
        if (isItem) {
            applyItemChanges(itemsIds, mode)
        } else {
            saveGroupStates(itemsIds, mode)
        }
        // Any mode other than 0, 1 or 2 is tracked with an empty action.
        val modeAction = when (mode) {
            0 -> "show_all"
            1 -> "sync"
            2 -> "manual"
            else -> ""
        }
        analyticsRepository.track(
            AnalyticsEvent(
                "unitlist_update_mode_change",
                "mode",
                modeAction
            )
        )
        analyticsRepository.track(AnalyticsEvent("unitlist_change"))
        Result.Success(Unit)
    }

    private fun saveGroupStates(itemIds: List<Long>, mode: Int) {
        val groups = itemRepository.groups
        // The current groups are loaded with the sync flag, while groups holds every known group
        // used to look up the objects that get stored.
        val lastGroups = itemRepository.groupsWithUnits(initialLoad).keys
        val stateMap = mutableMapOf<Group, Boolean>()
        itemIds.forEach {
            // A selected id with no current group is stored as true, if a group with that id
            // exists. Example: ids [5, 7] with current groups {5, 9} give 7 true, then 5 true and
            // 9 false.
            if (lastGroups.none { g -> g.id == it })
                groups.find { g -> g.id == it }?.let { stateMap[it] = true }
        }
        // Current groups missing from groups are skipped. Every other current group is stored as
        // true if it is selected and false if not.
        lastGroups.forEach { group ->
            stateMap[groups.find { it.id == group.id } ?: return@forEach] = itemIds.find { it == group.id } != null
        }

        session.setColumnCount(mode)
        itemStateRepository.setGroupStates(mode, stateMap)
    }

    private fun applyItemChanges(itemIds: List<Long>, mode: Int) {
        val loadedItems = itemRepository.units(initialLoad)
        // Example: selection [1, 2, 3] against loaded units [2, 4] gives add [1, 3] and delete
        // [4]. The full selection is sent to the batch as well.
        val add = mutableListOf<Long>()
        val delete = mutableListOf<Long>()
        itemIds.forEach { id ->
            if (loadedItems.find { it.id == id } == null)
                add.add(id)
        }
        loadedItems.forEach { u ->
            if (itemIds.find { it == u.id } == null)
                delete.add(u.id)
        }
        batchRepository.saveBatch(
            session.getUserId(),
            add,
            delete,
            itemIds,
            mode,
            session.getToken()
        )
        session.setColumnCount(mode)
        // The selection and the sync flag are stored only after the batch has been saved and the
        // column count set.
        session.setSelectedUnits(itemIds, initialLoad)
    }
}
