package unitcard.model

import androidx.annotation.StringRes
import ch.twotrack.twotrackgpstracking.R

/**
 * The blocks of the unit card under its header that the user can switch on or off.
 */
enum class UnitCardSection(@StringRes val title: Int) {
    SUMMARY(R.string.summary),
    DATA(R.string.unit_card_data),
    FOOTER(R.string.unit_card_footer)
}
