package app.event

/**
 * Kinds of unit history events, keyed by UnitEvent.type.
 */
enum class EventType(val type: Int) {
    UNKNOWN(-1),
    EVENT_DIVIDER(-3),
    TRIP(1),
    PARKING(2),
    SPEEDING(3),
    FUELING(4),
    THEFT(5),
    TOTAL(6),
    TOTAL_IGNITION(7),
    TOTAL_REGISTERED_EVENT(8);

    companion object {
        fun fromType(type: Int): EventType = values().firstOrNull { it.type == type } ?: UNKNOWN
    }
}
