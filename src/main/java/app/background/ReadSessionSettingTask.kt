package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.UnitCardView

/**
 * Reads an integer setting from app settings for the user id held by
 * the [UnitCardView].
 */
class ReadSessionSettingTask(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: UnitCardView
) : UseCase<Int>() {

    /**
     * The counter is keyed by the user id read at execute time, not at construction.
     */
    override suspend fun execute(): Either<Failure, Int> =
        right(appSettingsRepository.getUserCounter(sessionRepository.getUserId()))
}
