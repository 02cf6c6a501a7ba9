package app.background

import failure.Failure
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.UnitCardView
import usecase.Either
import usecase.Result
import usecase.UseCase

class AppSettingValueTask(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: UnitCardView
) : UseCase() {

    /**
     * The value is looked up per user. userId is read from sessionRepository on each execute.
     */
    override suspend fun execute(): Either<Failure, Int> {
        return Result.success(appSettingsRepository.getValue(sessionRepository.userId))
    }
}
