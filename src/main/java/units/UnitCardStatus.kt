package units

import android.content.Context
import androidx.annotation.DrawableRes
import ch.twotrack.twotrackgpstracking.R
import model.Unit

/**
 * The badge under the unit's icon on its card.
 */
data class UnitCardStatus(val text: String, @DrawableRes val icon: Int)

/**
 * True when the server has sent no position for the unit, so the card has no values to show.
 */
fun hasNoData(unit: Unit): Boolean = unit.position == null

/**
 * Moving or stationary, from the speed of the unit's last position; null without a position.
 */
fun unitStatus(unit: Unit, context: Context): UnitCardStatus? {
    val position = unit.position ?: return null
    return if (position.speed > 0) {
        UnitCardStatus(context.getString(R.string.unit_status_moving), R.drawable.ic_dashboard_moving)
    } else {
        UnitCardStatus(context.getString(R.string.unit_status_stationary), R.drawable.ic_dashboard_stationary)
    }
}
