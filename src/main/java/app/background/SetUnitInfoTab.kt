package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.UnitCardView
import javax.inject.Inject

/**
 * Stores the unit-details tab and the panel state (hold index) shown with it, read back by
 * [GetSessionValueTask].
 */
class SetUnitInfoTab @Inject constructor(
    private val sessionRepository: UnitCardView
) : UseCase<Unit>() {

    private var tabs = Pair(0, 1)

    operator fun invoke(tabs: Pair<Int, Int>): SetUnitInfoTab {
        this.tabs = tabs
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> {
        sessionRepository.setPageRange2(tabs)
        return right(Unit)
    }
}
