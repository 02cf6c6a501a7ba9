package app.onboarding

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import javax.inject.Inject

/**
 * The user has seen or skipped the unit-details onboarding: it is not shown again.
 */
class HideOnboardingForUnitDetailsUseCase @Inject constructor(
    private val settings: AppSettingsRepository
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        // The key IsOnboardingForUnitDetailsRequired reads.
        settings.setBoolean("unit_details_onboarding_shown", true)
        return right(Unit)
    }
}
