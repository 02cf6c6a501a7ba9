package app.promo

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import javax.inject.Inject

/**
 * The user closed the promo card of the customizable unit card: it is not shown again.
 */
class HidePromoForCustomizableUnitCard @Inject constructor(
    private val settings: AppSettingsRepository
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        settings.setBoolean(IsPromoForCustomizableUnitCardRequired.PROMO_UNIT_CARD_HIDDEN, true)
        return right(Unit)
    }
}
