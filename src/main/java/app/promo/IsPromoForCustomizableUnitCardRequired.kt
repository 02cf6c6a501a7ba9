package app.promo

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.AppSettingsRepository
import javax.inject.Inject

/**
 * Whether the unit lists show the promo card of the customizable unit card: until it is hidden,
 * skipped or followed.
 */
class IsPromoForCustomizableUnitCardRequired @Inject constructor(
    private val settings: AppSettingsRepository
) : UseCase<Boolean>() {

    override suspend fun execute(): Either<Failure, Boolean> =
        right(!settings.getBoolean(PROMO_UNIT_CARD_HIDDEN, false) && !settings.getBoolean(PROMO_UNIT_CARD_SKIPPED, false))

    internal companion object {
        const val PROMO_UNIT_CARD_HIDDEN = "promo_unit_card_hidden"
        const val PROMO_UNIT_CARD_SKIPPED = "promo_unit_card_skipped"
    }
}
