/*
 * Builds a unit's event list from one history request. The unit's fuel-level and digital sensors
 * go into the request, the returned lists are merged, parkings are filled in between trips, and
 * all events are sorted and mapped to UnitEvent with the device zone offset. When trips exist, a
 * total row spanning them is put first.
 */
package history

import app.event.EventType
import app.ui.contracts.ItemRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.domain.entities.UnitEvent
import ff.HistoryDataSource
import ue.toUnitEvent
import java.util.Locale
import javax.inject.Inject

/**
 * A unit's history from the tracking server: trips (with parkings between them), speedings, fuel
 * fillings and drains and registered events, by start time, headed by a total of the trips.
 */
class HistoryRepositoryImpl @Inject constructor(
    private val dataSource: HistoryDataSource,
    private val session: UnitCardView,
    private val items: ItemRepository
) : HistoryRepository {

    override fun getEvents(unitId: Long, from: Long, to: Long): List<UnitEvent> {
        val unit = items.getUnit(unitId)
        // A missing measure system is taken as 0; only 1 switches to miles below.
        val measure = unit.measureSystem ?: 0
        val sensors = unit.sensor.orEmpty().map {
            SensorData(it.sensorId, unitId, it.name, it.type, it.metrics, it.parameter, null, it.calcFuel, it.appearInPopup, it.position)
        }
        val fuelSensors = sensors.filter { it.type?.startsWith("fuel level") == true }
        val eventSensors = sensors.filter { it.type == "digital" }
        // The request takes seconds, so milliseconds are cut down, e.g. 1500 ms becomes 1.
        val fromSec = from / 1000
        val toSec = to / 1000
        val history = dataSource.loadHistory(
            unitId, fromSec, toSec, fromSec, toSec, measure, "trips", 1, null,
            fuelSensors, eventSensors, null, session.getSessionId(), true, true
        )
        // Duplicates across the lists are dropped by equality, and charge and ignition states are
        // left out.
        val events = listOfNotNull(
            history.tripsLlsEvents, history.llsAndSpeedings, history.fuel, history.charge, history.registeredEvents
        ).flatten().distinct().filter { it.type != Event.STATE_CHARGE && it.type != Event.STATE_IGNITION }
        val trips = events.filter { it.type == Event.STATE_TRIP }.sortedBy { it.from?.timeMs ?: 0L }
        // Each pair of neighbouring trips gives a parking from the first's end to the next's
        // start, e.g. trips 8:00–9:00 and 10:00–11:00 give a 9:00–10:00 parking.
        val parkings = trips.zipWithNext { previous, next ->
            Event(Event.STATE_PARKING, from = previous.to, to = next.from)
        }
        // The user's zone decides which day an event belongs to.
        val zoneOffset = java.util.TimeZone.getDefault().getOffset(from) / 1000L
        // Events without a start sort first, as time 0.
        val result = (events + parkings).sortedBy { it.from?.timeMs ?: 0L }.map { it.toUnitEvent(zoneOffset) }
        if (trips.isEmpty()) return result
        // The server gives metres; the total is shown in kilometres or miles.
        val distance = trips.sumOf { it.distance ?: 0.0 } / if (measure == 1) 1609.344 else 1000.0
        val total = UnitEvent(
            type = EventType.TOTAL.type,
            from = result.first { it.type == EventType.TRIP.type }.from,
            to = result.last { it.type == EventType.TRIP.type }.to,
            distanceWithMetrics = String.format(Locale.getDefault(), "%.1f %s", distance, if (measure == 1) "mi" else "km")
        )
        return listOf(total) + result
    }
}
