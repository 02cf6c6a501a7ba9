package ff

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.HistoryData
import com.jalberix.wialon.data.model.SensorData

/**
 * A unit's history from the tracking server; times are in seconds.
 */
interface HistoryDataSource {
    fun loadHistory(
        itemId: Long,
        timeFrom: Long?,
        timeTo: Long?,
        fallbackFrom: Long?,
        fallbackTo: Long?,
        measure: Int,
        expr: String?,
        ivalType: Int,
        speedLimit: Double?,
        fuelSensors: List<SensorData>?,
        eventSensors: List<SensorData>?,
        sensorsExpr: String?,
        sid: String,
        withRegisteredEvents: Boolean,
        fullRange: Boolean
    ): HistoryData

    fun getTripEvents(itemId: Long, timeFrom: Long, timeTo: Long, measure: Int, sid: String): List<Event>

    fun getEventsForDay(itemId: Long, timeFrom: Long, timeTo: Long, measure: Int, sid: String): List<Event>
}
