package unitcard.model

/**
 * The blocks of the unit card under its header that the user can switch on or off.
 */
enum class UnitCardSection {
    SUMMARY,
    DATA,
    FOOTER
}
