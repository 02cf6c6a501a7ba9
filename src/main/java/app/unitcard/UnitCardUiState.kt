package app.unitcard

import app.units.Unit

/**
 * Unit here is app.units.Unit, not Kotlin's Unit type.
 */
data class UnitCardUiState(
    val unit: Unit
)
