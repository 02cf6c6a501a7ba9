/*
 * Pairs a UnitEvent with an optional group header, empty by default.
 */
package events

import com.jalberix.wialon.domain.entities.UnitEvent

data class UnitEventCardModel(
    val unitEvent: UnitEvent,
    val header: String = ""
)
