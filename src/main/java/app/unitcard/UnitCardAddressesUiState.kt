/*
 * Holds address text keyed by unit id, an empty map by default.
 */
package app.unitcard

data class UnitCardAddressesUiState(
    val addressesByUnitId: Map<Long, String> = emptyMap()
)
