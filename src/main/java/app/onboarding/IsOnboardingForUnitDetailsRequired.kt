package app.onboarding

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import javax.inject.Inject

/**
 * True the first time the unit details are opened, so their onboarding is shown once.
 */
class IsOnboardingForUnitDetailsRequired @Inject constructor(
    private val settings: AppSettingsRepository
) : UseCase<Boolean>() {

    override suspend fun execute(): Either<Failure, Boolean> {
        val required = !settings.getBoolean(UNIT_DETAILS_ONBOARDING_SHOWN, false)
        if (required) {
            settings.setBoolean(UNIT_DETAILS_ONBOARDING_SHOWN, true)
        }
        return right(required)
    }

    private companion object {
        const val UNIT_DETAILS_ONBOARDING_SHOWN = "unit_details_onboarding_shown"
    }
}
