package eventviews

import androidx.annotation.StringRes
import app.event.EventType
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.UnitEvent

/** The name of the event's kind. */
@StringRes
fun UnitEvent.eventTypeString(): Int = when (EventType.fromType(type)) {
    EventType.TRIP -> R.string.history_trip
    EventType.PARKING -> R.string.history_parking
    EventType.SPEEDING -> R.string.history_speeding
    EventType.FUELING -> R.string.history_fueling
    EventType.THEFT -> R.string.history_theft
    EventType.TOTAL, EventType.TOTAL_IGNITION, EventType.TOTAL_REGISTERED_EVENT -> R.string.history_total
    EventType.EVENT_DIVIDER, EventType.UNKNOWN -> R.string.history_event
}
