/*
 * Compares the server's unit ids with the stored unit list, saves the missing ones as visible,
 * then hides the loading indicator.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.data.ItemsRemote
import app.failure.Failure
import app.ui.contracts.BatchRepository
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * Adds every unit of the server that the monitoring list does not hold yet, shown.
 */
class AddNewUnits @Inject constructor(
    private val itemRepository: ItemRepository,
    private val itemsRemote: ItemsRemote,
    private val batchRepository: BatchRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        val monitored = itemRepository.getUnits(false).map { it.id }
        // Server ids [1, 2, 3] minus monitored [1, 3] give [2].
        val added = itemsRemote.unitIds() - monitored.toSet()
        if (added.isNotEmpty()) {
            // The saved order keeps the monitored units first and appends the new ones.
            batchRepository.saveBatch(sessionRepository.getUserId(), added, emptyList(), monitored + added, sessionRepository.sortMode, sessionRepository.getToken())
            sessionRepository.setUnitsVisibility(added, true)
        }
        // Runs even when nothing was added, so loading ends either way.
        sessionRepository.hideLoading()
        return right(Unit)
    }
}
