/*
 * Use case that returns getIntSetting from AppSettingsRepository, which is a Boolean, wrapped in
 * Right; each execute reads it anew.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository

/**
 * Returns a boolean setting from the [AppSettingsRepository].
 */
class GetSettingIntTask(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Boolean>() {
    override suspend fun execute(): Either<Failure, Boolean> =
        right(appSettingsRepository.getIntSetting())
}
