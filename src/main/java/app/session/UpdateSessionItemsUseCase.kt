package app.session

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.BatchRepository
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * Brings the session's monitored units up to date before the list loads: they are read again from
 * the server into the local database, and in sync mode every unit the server has is monitored.
 * With visible set, units added this way are shown; otherwise they are added hidden.
 */
class UpdateSessionItemsUseCase @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: UnitCardView,
    private val batchRepository: BatchRepository
) : UseCase<Unit>() {

    private var sync = true
    private var visible = false

    fun update(sync: Boolean, visible: Boolean): UpdateSessionItemsUseCase {
        this.sync = sync
        this.visible = visible
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> {
        batchRepository.commitBatch(sessionRepository.getUserId(), sessionRepository.getToken())
        if (sync && sessionRepository.isConnected()) {
            val monitored = sessionRepository.getUnitIds(false).toSet()
            val added = itemRepository.getUnits(true).map { it.id }.filterNot { it in monitored }
            if (added.isNotEmpty()) {
                sessionRepository.setUnitsVisibility(added, visible || monitored.isEmpty())
            }
        }
        return right(Unit)
    }
}
