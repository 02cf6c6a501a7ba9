package app.promo

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import javax.inject.Inject

/**
 * The user skipped the promo card of the customizable unit card: it is not shown again.
 */
class SkipPromoForCustomizableUnitCard @Inject constructor(
    private val settings: AppSettingsRepository
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        settings.setBoolean(IsPromoForCustomizableUnitCardRequired.PROMO_UNIT_CARD_SKIPPED, true)
        return right(Unit)
    }
}
