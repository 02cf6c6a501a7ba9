package unitcard.model

/**
 * The state indicators the unit card can show next to the unit.
 */
enum class IndicatorType {
    CONNECTION,
    IGNITION,
    FUEL,
    BATTERY
}
