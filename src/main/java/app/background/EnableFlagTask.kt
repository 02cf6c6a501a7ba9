/*
 * Use case that writes true to the enabled flag of AppSettingsRepository; it takes no parameters,
 * so every run stores the same value and returns Right(Unit).
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository

/**
 * Sets the enabled flag in [AppSettingsRepository] to true.
 */
class EnableFlagTask(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    override suspend fun execute(): Either<Failure, Unit> {
        appSettingsRepository.setEnabledFlag(true)
        return right(Unit)
    }
}
