/*
 * Saves per-group boolean states under the session's current sort mode. withStates must be called
 * first to set the map, and then execute writes it.
 */
package app.background

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.ItemStateRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.Group

class SaveItemStates(
    private val itemStateRepository: ItemStateRepository,
    private val sessionRepository: UnitCardView,
) : UseCase<Unit>() {

    private var notify: Boolean? = null
    /**
     * execute throws if withStates has not set this yet.
     */
    private lateinit var states: Map<Group, Boolean>

    override suspend fun execute(): Either<Failure, Unit> {
        itemStateRepository.setGroupStates(
            mode = sessionRepository.sortMode,
            states = states
        )
        return Result.Success(Unit)
    }

    /**
     * Returns this so the configured use case can be run in one chain. The useCaseResources flag
     * is kept as notify.
     */
    fun withStates(states: Map<Group, Boolean>, useCaseResources: Boolean): SaveItemStates {
        this.states = states
        this.notify = useCaseResources
        return this
    }
}
