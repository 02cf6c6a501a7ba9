/*
 * Picks a drawable for a history event by its type and turns it into a map bitmap. Fueling, theft,
 * parking and speeding each get their own icon; every other type gets a default one.
 */
package app.unit.history

import android.content.Context
import android.graphics.Bitmap
import app.event.EventType
import utils.ViewUtils
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * Map icons of unit history events.
 */
object BitmapUtil {

    fun create(context: Context, event: UnitEvent): Bitmap {
        val icon = when (EventType.fromType(event.type)) {
            EventType.FUELING -> R.drawable.ic_event_fueling
            EventType.THEFT -> R.drawable.ic_event_theft
            EventType.PARKING -> R.drawable.ic_event_parking
            EventType.SPEEDING -> R.drawable.red_dot
            else -> R.drawable.ic_event_default
        }
        return ViewUtils.bitmapOf(context, icon)
    }
}
