package unitcard.model

/**
 * What a text row of the unit card (title, subtitle, bottom row) shows.
 */
enum class UnitCardRowType {
    NAME,
    ADDRESS,
    LAST_MESSAGE,
    SPEED,
    COORDINATES
}
