package app.background

import app.domain.Result
import app.domain.UseCase
import app.ui.contracts.UnitCardView

class GetSessionTime(
    private val session: UnitCardView,
) : UseCase<Int>() {

    /**
     * Always returns Success wrapping the current column count.
     */
    override suspend fun execute() = Result.Success(session.columnCount)
}
