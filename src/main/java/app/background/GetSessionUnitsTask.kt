package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView

/**
 * Returns the names for the given [unitsIds] and user id, as provided
 * by [UnitCardView].
 */
class GetSessionUnitsTask(
    private val sessionRepository: UnitCardView
) : UseCase<ArrayList<String>>() {

    private var userId: Long? = null
    private var unitsIds: LongArray? = null

    /**
     * setParams must be called first, or the unset user or ids throw NullPointerException. An
     * empty id array is passed through unchanged.
     */
    override suspend fun execute(): Either<Failure, ArrayList<String>> =
        right(sessionRepository.getUnitsNames(userId!!, unitsIds!!))

    fun setParams(userId: Long, unitsIds: LongArray): GetSessionUnitsTask {
        this.userId = userId
        this.unitsIds = unitsIds
        return this
    }
}
