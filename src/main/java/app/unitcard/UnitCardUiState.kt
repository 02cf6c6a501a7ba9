/*
 * Holds one required Unit value as immutable data, with no default.
 */
package app.unitcard

import model.Unit

data class UnitCardUiState(
    val unit: Unit
)
