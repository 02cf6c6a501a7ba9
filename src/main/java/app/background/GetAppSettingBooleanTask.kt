/*
 * Use case that reads isPlaying from the StreamSettingsView on every execute and wraps the value
 * in Right; nothing is cached between calls.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.StreamSettingsView

/**
 * Reads the `isPlaying` flag of the [StreamSettingsView].
 */
class GetAppSettingBooleanTask(
    private val appSettingsRepository: StreamSettingsView
) : UseCase<Boolean>() {

    override suspend fun execute(): Either<Failure, Boolean> =
        right(appSettingsRepository.isPlaying())
}
