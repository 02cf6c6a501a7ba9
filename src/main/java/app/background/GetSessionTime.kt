/*
 * Wraps the measure system value read from the UnitCardView in a success result.
 */
package app.background

import app.core.Result
import app.core.UseCase
import app.ui.contracts.UnitCardView

class GetSessionTime(
    private val session: UnitCardView,
) : UseCase<Int>() {

    override suspend fun execute() = Result.Success(session.getMeasureSystem())
}
