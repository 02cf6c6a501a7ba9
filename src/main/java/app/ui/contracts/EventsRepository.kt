/*
 * Source of unit events between two times, with a page size.
 */
package app.ui.contracts

import com.jalberix.wialon.domain.entities.UnitEvent

interface EventsRepository {
    fun events(from: Long, to: Long, pageSize: Long): List<UnitEvent>
}
