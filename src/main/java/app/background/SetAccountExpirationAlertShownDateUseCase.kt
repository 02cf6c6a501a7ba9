/*
 * Saves the current time in epoch milliseconds as the moment the account-expiry popup was shown;
 * it takes no input and returns Unit on success.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import javax.inject.Inject

/**
 * Remembers when the account-expiry popup was last shown.
 */
class SetAccountExpirationAlertShownDateUseCase @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        appSettingsRepository.setExpirationAlertShownTime(System.currentTimeMillis())
        return right(Unit)
    }
}
