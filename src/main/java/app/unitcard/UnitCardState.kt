package app.unitcard

import android.content.Context
import android.text.format.DateUtils
import java.util.Locale
import model.Unit

/**
 * The unit's values as the card shows them, formatted once per bind.
 */
data class UnitCardState(
    val lastMessage: String?,
    val speed: String?,
    val coordinates: String?
)

/**
 * Formats the unit for its card: the time since its last message, its speed (km/h, or mph when the
 * unit uses the US measure system) and its coordinates. Values the unit has no position for are
 * null.
 */
fun unitCardState(unit: Unit, context: Context): UnitCardState {
    val position = unit.position ?: return UnitCardState(null, null, null)
    val lastMessage = if (position.timeMs > 0) {
        DateUtils.getRelativeTimeSpanString(
            position.timeMs,
            System.currentTimeMillis(),
            DateUtils.MINUTE_IN_MILLIS
        ).toString()
    } else null
    val speed = if (unit.measureSystem == MEASURE_US) {
        String.format(Locale.getDefault(), "%d mph", Math.round(position.speed / KM_PER_MILE))
    } else {
        String.format(Locale.getDefault(), "%d km/h", position.speed)
    }
    val coordinates = String.format(Locale.US, "%.5f, %.5f", position.latitude, position.longitude)
    return UnitCardState(lastMessage, speed, coordinates)
}

private const val MEASURE_US = 1
private const val KM_PER_MILE = 1.609344
