/*
 * Use case that saves the value of flag to AppSettingsRepository and returns Right(Unit).
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository

/**
 * Persists a boolean flag into the [AppSettingsRepository].
 */
class PersistFlagTask(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {

    /**
     * Starts as false; execute writes whatever value this field holds at the moment it runs.
     */
    private var flag: Boolean = false

    override suspend fun execute(): Either<Failure, Unit> {
        appSettingsRepository.saveFlag(flag)
        return right(Unit)
    }
}
