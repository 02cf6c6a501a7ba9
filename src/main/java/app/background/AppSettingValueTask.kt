/*
 * Looks up the current user id from the session on each run, fetches that user's stored setting
 * value, and always returns it wrapped as a success, with no failure branch.
 */
package app.background

import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.UnitCardView
import app.core.Either
import app.core.Result
import app.core.UseCase

class AppSettingValueTask(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Int>() {

    override suspend fun execute(): Either<Failure, Int> {
        return Result.success(appSettingsRepository.getValue(sessionRepository.getUserId()))
    }
}
