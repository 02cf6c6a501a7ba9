package unitcard.model

import androidx.annotation.StringRes
import ch.twotrack.twotrackgpstracking.R

/**
 * The state indicators the unit card can show next to the unit.
 */
enum class IndicatorType(@StringRes val title: Int) {
    CONNECTION(R.string.unit_card_connection),
    IGNITION(R.string.unit_card_ignition),
    FUEL(R.string.unit_card_fuel),
    BATTERY(R.string.unit_card_battery)
}
