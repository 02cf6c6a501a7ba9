/*
 * Checks how TracksInteractor derives parkings, pages track points and keeps fuel events, using
 * fakes. The fake `TracksRemote` answers `loadData` from the fields `trips`, `lls` and `count`;
 * its `fetchPositions` records each requested range in `pages` and makes one message per index.
 * The `GisRemote` fake turns each position into "latitude/timestamp", so an address shows which
 * position was resolved. Each test sets these fields before `loadTracks`, then reads
 * `getUnitEvents`, `getTracksInfo` or `getTracksPoints`.
 */
package tracks

import app.data.LocalDataStore
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.TracksData
import com.jalberix.wialon.data.model.TracksInfoData
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.model.item.Position
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Sensor
import ef.GisRemote
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The parking and paging rules of a track, over a remote that answers from fixed data. */
@RunWith(RobolectricTestRunner::class)
class TracksInteractorTest {

    /**
     * Each `fetchPositions` range is recorded here, so a page served from the cache adds no entry.
     */
    private val pages = mutableListOf<Pair<Long, Long>>()
    private var trips = emptyList<Event>()
    private var lls = emptyList<Event>()
    private var count = 0

    private val remote = object : TracksRemote {
        // `count` serves both as the track length and as the message count in the info, and it
        // sets where the pages end.
        override fun trackLength(id: Long, region: String) = count.toLong()
        override fun clearAll(region: String) {}
        override fun loadData(
            unitId: Long, from: Long, to: Long, measure: Int, region: String, speedingMode: Int, speedLimit: Double, trackColor: String,
            locate: Boolean, useReports: Boolean, skipLls: Boolean, fullTrack: Boolean, annotations: Boolean, markers: Boolean
        ) = TracksData(TracksInfoData("track", 47.0, 8.0, 48.0, 9.0, count, null, null, 1234.5, 60), mapOf("trips" to trips, "lls" to lls), null, null)

        override fun fetchPositions(unitId: Long, measure: Int, from: Long, to: Long, region: String, withSensors: Boolean): List<TrackMessage> {
            pages.add(from to to)
            // The range is inclusive, so the page 2000..2499 yields 500 messages, each indexed and
            // timestamped by its own number.
            return (from..to).map { i ->
                object : TrackMessage {
                    override fun data() = PositionData(47.0, 8.0, 40.0, 0, 0, 0, i, i)
                    // This is in seconds: index 1005 gives T0 + 1005, which the point reports as
                    // (T0 + 1005) * 1000 ms.
                    override fun timestamp() = T0 + i
                    override fun sensors() = listOf(object : TrackSensorValue {
                        override fun sensorId() = 1L
                        // Index 1005 gives "5 l", the value the sensor-map assertion expects.
                        override fun text() = "${i % 100} l"
                        override fun fallbackText() = null
                        override fun rawValue() = null
                    })
                    // Each message names its own parameter: names seen before stay, blank.
                    override fun extras() = mapOf("p$i" to "$i")
                }
            }
        }

        // Sensor values and position lookups answer empty, so they add nothing to the points.
        override fun fetchSensorValues(unitId: Long, from: Long, to: Long, sensorIds: List<Long>, region: String) = emptyList<Map<Long, String>>()
        override fun positionAt(latitude: Double, longitude: Double, zoom: Int, distance: Int, region: String): Position? = null
    }

    private val gis = object : GisRemote {
        override fun resolveAddresses(
            uid: String, positions: List<PositionData>, flags: Boolean, cityRadius: Boolean, distFromUnit: Boolean,
            houseDetectRadius: Int, region: String, txtDist: String
        ) = positions.map { "${it.lat1}/${it.timestamp}" }
    }

    private val unit = AppUnit(7, "Truck").apply { sensor = listOf(Sensor(1, "Fuel", "fuel level")) }

    /**
     * A fresh in-memory cache for each test instance keeps one test's pages from leaking into
     * another.
     */
    private val interactor = TracksInteractor(remote, TracksMemoryCache(), gis, LocalDataStore(RuntimeEnvironment.getApplication()))

    /**
     * Trip bounds are given in seconds and stored in the `Point` in milliseconds.
     */
    private fun trip(from: Long, to: Long) = Event(Event.STATE_TRIP, Point(from * 1000, 47.0, 8.0), Point(to * 1000, 47.1, 8.1))

    @Test
    fun parkingsAreTheGapsOfAMinuteOrMoreBetweenTripsAndAfterTheLast() {
        count = 1
        // Trips 0-600 s, 630-1200 s (a 30 s stop), 2400-3000 s; the interval ends at 3600 s.
        trips = listOf(trip(T0 + 2400, T0 + 3000), trip(T0, T0 + 600), trip(T0 + 630, T0 + 1200))
        // The trips are deliberately given out of order. The 30 s stop at 600 to 630 yields
        // nothing; the 1200 s gap yields 1200 to 2400, and the time from the last trip to the
        // interval end yields 3000 to 3600.
        interactor.loadTracks(unit, T0, T0 + 3600, null, false, false, false, true, true, "", false)
        val parkings = interactor.getUnitEvents().filter { it.type == Event.STATE_PARKING }.map { it.from!!.timeSec - T0 to it.to!!.timeSec - T0 }
        assertEquals(listOf(1200L to 2400L, 3000L to 3600L), parkings)
        assertEquals(listOf("47.1/0", "47.1/0"), interactor.getUnitEvents().map { it.address })
        // No parking after a trip that runs to the end of the interval.
        trips = listOf(trip(T0, T0 + 3600))
        interactor.loadTracks(unit, T0, T0 + 3600, null, false, false, false, true, true, "", false)
        // With the trip covering the whole interval, no gap is left and the event list is empty.
        assertEquals(emptyList<Any>(), interactor.getUnitEvents())
        assertEquals(1.23, interactor.getTracksInfo(0, 0, 7)!!.mileage!!, 0.0)
    }

    @Test
    fun pointsComeInCachedPagesOfAThousand() {
        // With 2500 messages and pages of a thousand, the pages are 0..999, 1000..1999 and
        // 2000..2499.
        count = 2500
        interactor.loadTracks(unit, T0, T0 + 3600, null, false, false, false, true, true, "", false)
        // Index 2300 falls in the last page, and index 1200 below falls in the middle one.
        val last = interactor.getTracksPoints(unit, 2300, "", false)
        assertEquals((2000L..2499L).toList(), last.map { it.index })
        val middle = interactor.getTracksPoints(unit, 1200, "", false)
        assertEquals((1000L..1999L).toList(), middle.map { it.index })
        assertEquals(listOf(2000L to 2499L, 1000L to 1999L), pages)
        // A page read before comes from the cache.
        assertEquals(middle, interactor.getTracksPoints(unit, 1000, "", false))
        assertEquals(2, pages.size)
        val point = middle[5]
        assertEquals((T0 + 1005) * 1000, point.time)
        assertEquals("47.0/1005", point.address)
        // Sensors are keyed by id, and each value is paired with the sensor's name.
        assertEquals("Fuel" to "5 l", point.sensors[1L])
        assertEquals("1005", point.params["p1005"])
        // p1004 is named by an earlier message, so it stays with a blank value.
        assertEquals("", point.params["p1004"])
    }

    @Test
    fun fuelFillingsAndTheftsShowWhenNeitherIsSkipped() {
        count = 1
        // Fuel events are expected only for a unit whose sensor has `calcFuel` set.
        val fuelUnit = AppUnit(7, "Truck").apply { sensor = listOf(Sensor(1, "Fuel", "fuel level", calcFuel = 1)) }
        // The server gives an LLS event's time in timeDiff (seconds).
        fun fuel(type: Int, at: Long) = Event(type, Point(0, 47.0, 8.0), sensorId = 1, value = 20.0, timeDiff = T0 + at)
        lls = listOf(fuel(Event.STATE_LLS, 600), fuel(Event.STATE_THEFT, 1200))
        interactor.loadTracks(fuelUnit, T0, T0 + 3600, null, false, false, false, true, true, "", false)
        // Both the filling and the theft are kept, in the order the server gave them.
        assertEquals(listOf(Event.STATE_LLS, Event.STATE_THEFT), interactor.getUnitEvents().map { it.type })
    }

    companion object {
        /**
         * A base time in seconds; every trip, message and fuel event is an offset from it.
         */
        private const val T0 = 1_765_872_000L
    }
}
