/*
 * Use case that stores true through AppSettingsRepository.setSettingValue and returns Right(Unit);
 * it has no parameters, so repeated runs write the same value.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository

/**
 * Persists a `true` setting value.
 */
class SetSettingTrueTask(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {
    override suspend fun execute(): Either<Failure, Unit> {
        appSettingsRepository.setSettingValue(true)
        return right(Unit)
    }
}
