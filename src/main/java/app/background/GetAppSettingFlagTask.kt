/*
 * Use case that queries isMuted on the StreamSettingsView each time execute runs and returns the
 * value in Right, without caching it.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.StreamSettingsView

/**
 * Reads the "is muted" flag.
 */
class GetAppSettingFlagTask(
    private val appSettingsRepository: StreamSettingsView
) : UseCase<Boolean>() {

    override suspend fun execute(): Either<Failure, Boolean> =
        right(appSettingsRepository.isMuted())
}
