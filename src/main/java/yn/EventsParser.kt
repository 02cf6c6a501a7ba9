/*
 * Turns server responses into lists of Event. EventsParser walks every detector array of an events
 * result, skipping detectors outside its set, and hands each object entry to parseInterval.
 * parseInterval picks the event state from the detector name and copies the interval's points and
 * figures, and the JSON helpers return null for any field that is absent or of the wrong kind.
 * Subclasses only fix the detector set or, in FixedSpeedingsParser, relabel what parseInterval
 * returns. RegisteredEventsParser reads a messages result instead and makes one instant event per
 * message.
 */
package yn

import bn.ResponseParser
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.item.Point

/**
 * Reads an events/load result: an object with one array of intervals per detector ("trips",
 * "lls", "speedings", "charge", "ignition", "ev"). An interval has "from"/"to" points
 * ({"t": seconds, "y": latitude, "x": longitude}) and, by detector, "m" (distance), "max_speed",
 * "avg_speed", "limit", "value", "sensor", "text", "track" (its points). [detectors] limits which arrays are read.
 */
open class EventsParser(private val detectors: Set<String>? = null) : ResponseParser<List<Event>> {

    override fun parse(json: JsonElement): List<Event> {
        // Any result that is not an object yields an empty list rather than an error.
        if (!json.isJsonObject) return emptyList()
        val result = ArrayList<Event>()
        for ((detector, intervals) in json.asJsonObject.entrySet()) {
            // A null set means every detector is read.
            if (detectors != null && detector !in detectors) continue
            if (!intervals.isJsonArray) continue
            // Entries that are not objects are skipped, and entries whose detector parseInterval
            // does not know come back null and are dropped.
            intervals.asJsonArray.forEach { element ->
                if (element.isJsonObject) parseInterval(detector, element.asJsonObject)?.let(result::add)
            }
        }
        // Events from all detectors are merged in start order; an event without a start point
        // sorts as time 0, so it comes first, and sortedBy keeps server order for equal times.
        return result.sortedBy { it.from?.timeMs ?: 0L }
    }

    protected open fun parseInterval(detector: String, json: JsonObject): Event? {
        // The value is read before the type because the fuel case depends on its sign.
        val value = json.number("value")
        // An unknown detector returns null from the whole method. For lls, a value of -12.5 gives
        // STATE_THEFT, while 30 or no value gives STATE_LLS.
        val type = when (detector) {
            "trips" -> Event.STATE_TRIP
            "parkings" -> Event.STATE_PARKING
            "speedings" -> Event.STATE_SPEEDING
            // A fuel level interval with a drop is a theft, a rise is a filling.
            "lls" -> if (value != null && value < 0) Event.STATE_THEFT else Event.STATE_LLS
            "charge" -> Event.STATE_CHARGE
            "ignition" -> Event.STATE_IGNITION
            "ev", "registered" -> Event.STATE_REGISTERED_EVENT
            else -> return null
        }
        // The track keeps only entries that are objects with a "t"; any other field that is
        // missing or of the wrong kind becomes null.
        return Event(
            type = type,
            from = json.point("from"),
            to = json.point("to"),
            sensorId = json.number("sensor")?.toLong(),
            value = value,
            text = json.string("text"),
            triggerType = json.string("trigger"),
            distance = json.number("m"),
            maxSpeed = json.number("max_speed")?.toInt(),
            avgSpeed = json.number("avg_speed")?.toInt(),
            speedLimit = json.number("limit")?.toInt(),
            track = json.get("track")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.takeIf { p -> p.isJsonObject }?.asJsonObject?.toPoint() }
        )
    }

    /**
     * Only numeric primitives count, so a quoted "12" gives null, not 12.
     */
    protected fun JsonObject.number(name: String): Double? =
        get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble

    /**
     * Any primitive is accepted, so a number or boolean comes back as its text.
     */
    protected fun JsonObject.string(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive }?.asString

    protected fun JsonObject.point(name: String): Point? {
        return get(name)?.takeIf { it.isJsonObject }?.asJsonObject?.toPoint()
    }

    private fun JsonObject.toPoint(): Point? {
        // A point without a time is dropped as a whole. The "t" seconds become milliseconds, so
        // 1.5 gives 1500, while a missing "y" or "x" stays null.
        val time = number("t") ?: return null
        return Point((time * 1000).toLong(), number("y"), number("x"))
    }
}

/**
 * Reads fuel, charge, speeding and ignition intervals only.
 */
class LlsSpeedingsIgnitionsParser : EventsParser(setOf("lls", "charge", "speedings", "ignition"))

class FixedSpeedingsParser : EventsParser(setOf("trips")) {
    /**
     * Trip intervals are parsed as trips and then retyped as speedings, keeping their distance and
     * speed figures.
     */
    override fun parseInterval(detector: String, json: JsonObject): Event? =
        super.parseInterval(detector, json)?.copy(type = Event.STATE_SPEEDING)
}

class FuelByIntervalParser : EventsParser(setOf("lls"))

/**
 * Entries from "ev" arrive as STATE_REGISTERED_EVENT.
 */
class ChargeByIntervalParser : EventsParser(setOf("charge", "ev"))

class TripsLlsEvParser : EventsParser(setOf("trips", "lls", "ev"))

/**
 * Reads messages/load_interval: {"messages": [{"t": seconds, "pos": {"y", "x"}, "et": text,
 * "tp": trigger}]} — each message registered in the unit's history becomes an event.
 */
class RegisteredEventsParser : ResponseParser<List<Event>> {
    override fun parse(json: JsonElement): List<Event> {
        // Anything other than an object with a "messages" array gives an empty list.
        val messages = json.takeIf { it.isJsonObject }?.asJsonObject?.get("messages")
            ?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return messages.mapNotNull { element ->
            val message = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            // A message without "t" is skipped; the others keep server order, since nothing here
            // sorts them.
            val time = message.get("t")?.takeIf { it.isJsonPrimitive }?.asLong ?: return@mapNotNull null
            val position = message.get("pos")?.takeIf { it.isJsonObject }?.asJsonObject
            // Without "pos", the point still carries its time, with null coordinates.
            val point = Point(
                time * 1000,
                position?.get("y")?.takeIf { it.isJsonPrimitive }?.asDouble,
                position?.get("x")?.takeIf { it.isJsonPrimitive }?.asDouble
            )
            // The same point is both start and end, so each event has no duration.
            Event(
                type = Event.STATE_REGISTERED_EVENT,
                from = point,
                to = point,
                text = message.get("et")?.takeIf { it.isJsonPrimitive }?.asString,
                triggerType = message.get("tp")?.takeIf { it.isJsonPrimitive }?.asString
            )
        }
    }
}
