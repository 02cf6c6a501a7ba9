package unitcard.model

import androidx.annotation.StringRes
import ch.twotrack.twotrackgpstracking.R

/**
 * What a text row of the unit card (title, subtitle, bottom row) shows.
 */
enum class UnitCardRowType(@StringRes val title: Int) {
    NAME(R.string.info_name),
    ADDRESS(R.string.track_address),
    LAST_MESSAGE(R.string.info_last_message),
    SPEED(R.string.info_speed),
    COORDINATES(R.string.unit_card_coordinates)
}
