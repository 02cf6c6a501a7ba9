/*
 * Use case that passes the configured flag to SessionFlagsRepository.updateFlag and returns
 * Right(Unit); setFlag must be called before execute.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.SessionFlagsRepository

/**
 * Stores a boolean flag through the [SessionFlagsRepository].
 */
class SetBooleanFlagTask(
    private val sessionRepository: SessionFlagsRepository
) : UseCase<Unit>() {

    private var flag: Boolean? = null

    override suspend fun execute(): Either<Failure, Unit> {
        // The non-null assertion throws NullPointerException if setFlag was never called.
        sessionRepository.updateFlag(flag!!)
        return right(Unit)
    }

    fun setFlag(flag: Boolean): SetBooleanFlagTask {
        this.flag = flag
        return this
    }
}
