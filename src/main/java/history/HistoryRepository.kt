package history

import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * A unit's history events (trips, parkings, speedings, fuel events, totals) between two moments
 * in milliseconds. Calls block; use cases run them off the main thread.
 */
interface HistoryRepository {
    fun getEvents(unitId: Long, from: Long, to: Long): List<UnitEvent>
}
