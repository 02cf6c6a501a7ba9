/*
 * Loads a unit's track for a time range and turns it into map events and paged track points,
 * combining remote track data, address lookups and a local point cache. loadTracks must run first:
 * it clears the cache and state, then fills tracksInfo, the popup sensor map and the event list.
 * getTracksPoints reads that state to fetch pages of 1000 messages, attaching addresses, sensor
 * readings and carried-over parameters, and caches each page. The comparators at the end order
 * events by start time and sensors by position.
 */
package tracks

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.TracksData
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.formatedValue
import com.jalberix.wialon.domain.entities.isDigital
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.textForInterval
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import com.jalberix.wialon.domain.entities.valueForDigital
import app.ui.contracts.TrackView
import app.data.AppDataStore
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor
import ue.toPoint
import ue.toUnitEvent
import ve.BaseRepository
import tg.TrackPointItem
import ef.GisRemote
import gf.PositionMapper

class TracksInteractor(
	private val tracksRemote: TracksRemote,
	private val tracksLocal: TracksLocal,
	private val gisRemote: GisRemote,
	private val sessionLocal: AppDataStore,
) : BaseRepository(), TrackView {
	/**
	 * Null until loadTracks finishes; getTracksPoints returns an empty list while it is null.
	 */
	private var tracksInfo: TracksInfo? = null
	/**
	 * Only sensors with appearInPopup set to true, keyed by sensor id; these are the sensors
	 * listed on each track point.
	 */
	private var sensorsById: Map<Long, Sensor>? = null
	/**
	 * getUnitEvents hands out this list itself, so later loads that replace it are not seen by
	 * earlier callers.
	 */
	private var events: MutableList<UnitEvent> = ArrayList()
	/**
	 * Cleared only by loadTracks, so parameter names keep carrying over from one fetched page to
	 * the next.
	 */
	private var lastValues: MutableMap<String, String> = LinkedHashMap()

	/**
	 * Returns speedingMode, or -1 when it is null or when both values are zero: (0, 0) gives -1,
	 * (0, 50) gives 0, (2, 0) gives 2.
	 */
	private fun selectLimit(
		speedingMode: Int?,
		speedLimit: Int?,
	): Int {
		val defaultSpeed = speedingMode ?: -1
		return if (speedingMode == 0 && speedLimit == 0) -1 else defaultSpeed
	}

	/**
	 * Inserts a parking event into each gap between two trips that follow each other in start-time
	 * order, adds a possible trailing parking after the last event, and returns only these parking
	 * events, not the trips.
	 */
	private fun fillParkingEvents(
		all: MutableList<Event>,
		minParkingTime: Long,
	): MutableList<Event> {
		val list = ArrayList<Event>()
		val events =
			if (all.size > 1) {
				all.sortedWith(EventTimeComparator<Event>())
			} else {
				all
			}
		for ((i, event) in events.withIndex()) {
			if (event.type == Event.STATE_TRIP) {
				if (events.size > i + 1) {
					val event1 = events[i + 1]
					if (event1.type == Event.STATE_TRIP) {
						// Parking runs from the end of the earlier trip to the start of the next
						// one.
						list.add(Event(type = Event.STATE_PARKING, from = event.to, to = events[i + 1].from))
					}
				}
			}
		}
		val parkingTimeMs = minParkingTime * 1000
		val lastEvent = events.lastOrNull()
		// Missing times count as Long.MAX_VALUE, so the tail parking is added only when the last
		// event has both its start and end time.
		if ((lastEvent?.from?.timeMs ?: Long.MAX_VALUE) < parkingTimeMs &&
			(lastEvent?.to?.timeMs ?: Long.MAX_VALUE) < parkingTimeMs
		) {
			list.add(
				Event(
					type = Event.STATE_PARKING,
					from = lastEvent?.to,
					to = Point(parkingTimeMs, lastEvent?.to?.y, lastEvent?.to?.x),
				),
			)
		}

		// Drops parkings lasting from 1 to 59 seconds: a 30 s gap is removed, while 0 s and 120 s
		// gaps are kept.
		val result =
			list.filterNot { event ->
				val delta = ((event.to?.timeMs ?: 0L) - (event.from?.timeMs ?: 0L)) / 1000
				delta in 1..<60
			}
		return ArrayList(result)
	}

	override fun getTrackLength(id: Long): Long = tracksRemote.trackLength(id, sessionLocal.region)

	override fun clearTracks() {
		tracksRemote.clearAll(sessionLocal.region)
	}

	override fun getUnitEvents(): List<UnitEvent> = events

	override fun loadTracks(
		unit: AppUnit,
		from: Long,
		to: Long,
		settings: ReportsSettings?,
		locate: Boolean,
		skipLLS: Boolean,
		skipTheft: Boolean,
		fullTrack: Boolean,
		useReports: Boolean,
		distanceMeasureForAddressString: String,
		locateButtonPressed: Boolean,
	): Int {
		events = ArrayList()
		tracksInfo = null
		tracksLocal.clear()
		lastValues.clear()
		val sensors = unit.sensor?.sortedWith(SensorPositionComparator<Sensor>())
		sensorsById = sensors?.filter { it.appearInPopup == true }?.associateBy { it.sensorId } ?: emptyMap()
		val sensorsByIdAll =
			sensors
				?.associateBy { it.sensorId }
				?: emptyMap<Long, Sensor>()
		val unitId = unit.id
		val trackData: TracksData =
			execute {
				tracksRemote.loadData(
					unitId,
					from,
					to,
					unit.measureSystem ?: 0,
					sessionLocal.region,
					selectLimit(settings?.speedingMode, settings?.speedLimit),
					settings?.speedLimit?.toDouble() ?: 0.0,
					unit.trackSpeed ?: "0 00c2db;40 2598f3;60 9f28b4;90 ff9a05;120 f44639",
					locate,
					useReports,
					skipLLS || skipTheft,
					fullTrack,
					sessionLocal.isFirstLaunch(),
					sessionLocal.isKeepScreenOn(),
				)
			}
		// Trip-based parkings come in only when reports are used; the trips themselves are not
		// added.
		if (useReports) {
			trackData.llsAndSpeedingEvents?.get("trips")?.let { trips ->
				events.addAll(
					fillParkingEvents(trips.toMutableList(), to).map { it.toUnitEvent(timeout = sessionLocal.timeout) },
				)
			}
		}
		val lls =
			trackData.llsAndSpeedingEvents?.get("lls")?.map {
				it.toUnitEvent(
					timeout = sessionLocal.timeout,
				)
			}
				?: emptyList()
		// Without skipLLS all lls events are kept except theft when skipTheft is set; with
		// skipLLS, LLS events are dropped, and theft is dropped too if skipTheft is set.
		if (!skipLLS) {
			events.addAll(lls.filter { !skipTheft || it.type != Event.STATE_THEFT })
		} else {
			if (!skipTheft) {
				events.addAll(lls.filter { it.type != Event.STATE_LLS })
			} else {
				events.addAll(lls.filter { it.type != Event.STATE_LLS && it.type != Event.STATE_THEFT })
			}
		}
		events.addAll(
			trackData.llsAndSpeedingEvents?.get("speedings")?.map {
				it.toUnitEvent(
					timeout = sessionLocal.timeout,
				)
			}
				?: emptyList(),
		)
		events.addAll(
			trackData.llsAndSpeedingEvents?.get("charge")?.map {
				it.toUnitEvent(
					timeout = sessionLocal.timeout,
				)
			}
				?: emptyList(),
		)
		events.addAll(
			trackData.fixedSpeedings?.map {
				it.toUnitEvent(
					timeout = sessionLocal.timeout,
					speedLimit = settings?.speedLimit ?: 0,
				)
			} ?: emptyList(),
		)
		// For theft, LLS and charge events the start time is replaced by timeDiff in milliseconds,
		// while the coordinates stay the same.
		for (ev in events) {
			if (ev.type == Event.STATE_THEFT || ev.type == Event.STATE_LLS || ev.type == Event.STATE_CHARGE) {
				ev.from?.let {
					ev.from = com.jalberix.wialon.domain.entities.Point(ev.timeDiff * 1000, it.latitude, it.longitude)
				}
			}
		}
		val sensorsOrder =
			unit.sensor
				?.sortedWith(SensorPositionOrderComparator<Sensor>())
				?.associateBy { it.sensorId }
				?: emptyMap<Long, Sensor>()
		val fuelSensors =
			sensorsOrder
				.filter { (_, sensor) ->
					sensor.type == "fuel level" && sensor.calcFuel != 0
				}.keys
				.toList()
		val batterySensors =
			sensorsOrder
				.filter { (_, sensor) ->
					sensor.type == "battery level" && sensor.calcFuel != 0
				}.keys
				.toList()
		// Keeps events with non-zero coordinates whose start second lies within from..to. LLS and
		// theft events must come from a fuel-level sensor, and charge events from a battery-level
		// sensor, with calcFuel not 0.
		events =
			events
				.filter { event ->
					val p = event.from
					p != null &&
						p.latitude != null &&
						p.longitude != null &&
						p.latitude != 0.0 &&
						p.longitude != 0.0 &&
						p.timeSec <= to &&
						p.timeSec >= from &&
						(
							if (event.type == Event.STATE_LLS || event.type == Event.STATE_THEFT) {
								fuelSensors.contains(event.sensorId ?: 0L)
							} else {
								true
							}
						) &&
						(
							if (event.type == Event.STATE_CHARGE) {
								batterySensors.contains(event.sensorId ?: 0L)
							} else {
								true
							}
						)
				}.toMutableList()
		for (event in events) {
			// Names come from all sensors, not just the popup ones.
			if (event.type != Event.STATE_REGISTERED_EVENT && event.sensorId != null) {
				event.sensorName = sensorsByIdAll[event.sensorId]?.name
			}
		}
		val addresses =
			try {
				// One batch lookup for all filtered events; the !! below relies on the filter
				// above having removed null coordinates. On any exception each event gets an empty
				// address, so the indexes still match.
				gisRemote.resolveAddresses(
					sessionLocal.getUserId().toString(),
					events.map {
						PositionData(
							lat1 = it.from?.latitude!!,
							lon1 = it.from?.longitude!!,
							speed = 0.0,
							courseDegrees = 0,
							altitude = 0,
							bearing = 0,
							timestamp = 0L,
							createdAt = 0L,
						)
					},
					sessionLocal.isSyncing,
					sessionLocal.isStreamingEnabled,
					sessionLocal.isDarkTheme,
					sessionLocal.notificationCount,
					sessionLocal.region,
					distanceMeasureForAddressString,
				)
			} catch (e: Exception) {
				e.printStackTrace()
				List(events.size) { "" }
			}
		for ((i, event) in events.withIndex()) {
			event.address = addresses[i]
		}
		// Registered events are added after address resolution, so they get no address here;
		// registered events need a non-empty triggerType.
		events.addAll(
			trackData.registeredEvents
				?.map {
					it.toUnitEvent(
						timeout = sessionLocal.timeout,
					)
				}?.filter {
					it.from?.latitude != null && it.from?.longitude != null && it.from?.latitude != 0.0 && it.from?.longitude != 0.0 &&
						(
							if (it.type == Event.STATE_REGISTERED_EVENT) {
								!it.triggerType.isNullOrEmpty()
							} else {
								true
							}
						)
				}
				?: emptyList(),
		)
		if (events.size > 1) {
			events.sortWith(UnitEventTimeComparator<UnitEvent>())
		}
		// Mileage in meters becomes kilometers rounded to two decimals, then is parsed back with
		// the default locale's number format; for example 12340.0 gives 12.34. If parsing fails,
		// the result is 0.0.
		val nf = NumberFormat.getInstance(Locale.getDefault())
		val mileage =
			try {
				nf
					.parse(
						String.format(
							"%.2f",
							(trackData.tracksInfo.mileage ?: 0.0) / 1000,
						),
					)?.toDouble() ?: 0.0
			} catch (e: Exception) {
				e.printStackTrace()
				0.0
			}
		tracksInfo =
			TracksInfo(
				layerName = trackData.tracksInfo.layerName,
				southwestLat = trackData.tracksInfo.southwestLat,
				southwestLon = trackData.tracksInfo.southwestLon,
				northeastLat = trackData.tracksInfo.northeastLat,
				northeastLon = trackData.tracksInfo.northeastLon,
				messagesCount = trackData.tracksInfo.messagesCount,
				firstPosition = trackData.tracksInfo.firstPosition?.toPoint(),
				lastPosition = trackData.tracksInfo.lastPosition?.toPoint(),
				mileage = mileage,
				maxSpeed = trackData.tracksInfo.maxSpeed,
			)
		return tracksInfo?.messagesCount ?: 0
	}

	/**
	 * Serializes concurrent calls on this instance. from is a message index, and the whole
	 * 1000-message page containing it is returned.
	 */
	@Synchronized
	override fun getTracksPoints(
		unit: AppUnit,
		from: Long,
		distanceMeasureForAddressString: String,
		reportsDisabled: Boolean,
	): List<TrackPointItem> {
		val info = tracksInfo ?: return emptyList<TrackPointItem>()
		val count = info.messagesCount ?: return emptyList<TrackPointItem>()
		// Example: count 2500, from 1200 gives 3 pages, page 1, range 1000..1999; from 2100 gives
		// page 2, which is the last, so the range is 2000..2499.
		val pages = ceil(count.toDouble() / 1000.0)
		val firstPage = floor(from.toDouble() / 1000.0).toLong()
		val fetchFrom = (firstPage * 1000L).coerceAtLeast(0L)
		val fetchTo = if (pages - firstPage <= 1.0) (count - 1).toLong() else fetchFrom + 1000 - 1
		val caches = tracksLocal.get(fetchFrom, fetchTo)
		// A non-empty cache for the range is returned as is, with no remote calls and no change to
		// lastValues.
		if (caches.isNotEmpty()) {
			return TrackMapper.map(caches)
		}

		val messages =
			tracksRemote.fetchPositions(
				unit.id,
				unit.measureSystem ?: 0,
				fetchFrom,
				fetchTo,
				sessionLocal.region,
				!sessionLocal.isSynced,
			)
		// Addresses are requested only for messages with data; on failure the list is empty and
		// getOrNull below gives null addresses.
		val addresses =
			try {
				gisRemote.resolveAddresses(
					sessionLocal.getUserId().toString(),
					messages.mapNotNull { it.data() },
					sessionLocal.isSyncing,
					sessionLocal.isStreamingEnabled,
					sessionLocal.isDarkTheme,
					sessionLocal.notificationCount,
					sessionLocal.region,
					distanceMeasureForAddressString,
				)
			} catch (e: Exception) {
				e.printStackTrace()
				emptyList()
			}
		val entities = ArrayList<TrackPoint>()
		// When synced, readings come from a separate request indexed by message position;
		// otherwise they come from each message's own sensor data.
		val params =
			if (sessionLocal.isSynced) {
				tracksRemote.fetchSensorValues(
					unit.id,
					fetchFrom,
					fetchTo,
					sensorsById?.keys?.toList() ?: emptyList(),
					sessionLocal.region,
				)
			} else {
				null
			}
		var addressCount = 0
		for ((i, message) in messages.withIndex()) {
			// Every popup sensor is listed first with an empty value, so each point shows all of
			// them, even those without a reading.
			val sensorsDesc = LinkedHashMap<Long, Pair<String, String>>()
			val sensorsById = sensorsById
			if (sensorsById != null) {
				sensorsById.forEach { entry ->
					sensorsDesc[entry.key] = Pair(entry.value.name ?: "", "")
				}

				if (params == null) {
					message.sensors()?.forEach { sensor ->
						sensorsById[sensor.sensorId()]?.let { info ->
							if (info.name?.isNotEmpty() == true) {
								val index = info.intervalDescriptions?.isNotEmpty() == true
								var value = (sensor.text() ?: sensor.fallbackText()) ?: ""
								if (index) {
									// A raw value equal to this literal is treated as empty before
									// the interval text is looked up.
									val rawValue = if (sensor.rawValue() == "-348201.3876") "" else (sensor.rawValue() ?: "")
									val temp = info.textForInterval(rawValue)
									if (temp.isNotEmpty()) {
										value += " ($temp)"
									}
								}
								sensorsDesc[sensor.sensorId()] = Pair(info.name ?: "", value)
							}
						}
					}
				} else {
					params[i].forEach { entry ->
						val sensor = sensorsById[entry.key]
						if (sensor != null) {
							var value = entry.value
							if (value == "-348201.3876") {
								value = ""
							}
							// Sensors with no name get no value here, so their entry keeps its
							// empty placeholder.
							val index = sensor.name?.isNotEmpty() == true
							if (index) {
								val text = sensor.metrics ?: ""
								val interval = sensorsById[entry.key]?.intervalDescriptions
								var value2 =
									if (value.isNotEmpty()) {
										// Digital sensors use their digital text, and others are
										// formatted with their metrics unit appended; an empty
										// value stays empty.
										if (sensor.isDigital()) {
											sensor.valueForDigital(value)
										} else {
											sensor.formatedValue(
												value,
											) +
												" $text"
										}
									} else {
										value
									}
								if (interval != null && interval.isNotEmpty()) {
									val temp = sensor.textForInterval(value)
									if (temp.isNotEmpty()) {
										value2 += " ($temp)"
									}
								}
								sensorsDesc[entry.key] = Pair(sensor.name ?: "", value2)
							}
						}
					}
				}
			}

			// Carry over all previously seen parameter names with empty values, then apply this message's values
			val values = lastValues.map { Pair(it.key, "") }.toMap().toMutableMap()
			// Example: previous {a=1, b=2} and extras {a=3} give {a=3, b=""}. A new map is built
			// on each pass, so earlier points keep their own values.
			values.putAll(message.extras() ?: emptyMap())
			lastValues = values
			val point =
				TrackPoint(
					fetchFrom + i,
					unit.id,
					message.timestamp(),
					message.data(),
					if (message.data() != null) addresses.getOrNull(addressCount++) else "",
					lastValues,
					sensorsDesc,
				)
			entities.add(point)
		}
		// Saves the page so later requests for the same range are served from the cache.
		tracksLocal.save(entities)
		return TrackMapper.map(entities)
	}

	/**
	 * The arguments are ignored; it returns whatever the last loadTracks stored.
	 */
	override fun getTracksInfo(
		sessionId: Long,
		serverId: Long,
		unitId: Long,
	): TracksInfo? = tracksInfo

	/**
	 * Returns null when the remote call finds no position.
	 */
	override fun getPosition(
		unitId: Double,
		sessionId: Double,
		from: Int,
		to: Int,
	): Position? = tracksRemote.positionAt(unitId, sessionId, from, to, sessionLocal.region)?.let { PositionMapper.toPosition(it) }

	companion object
}

/**
 * Casts both arguments to Event, so other types throw ClassCastException; a null start time sorts
 * before any time.
 */
class EventTimeComparator<T> : Comparator<T> {
	override fun compare(
		a: T,
		b: T,
	): Int = compareValues((a as Event).from?.timeMs, (b as Event).from?.timeMs)
}

/**
 * Same ordering for UnitEvent: by start time, with null first.
 */
class UnitEventTimeComparator<T> : Comparator<T> {
	override fun compare(
		a: T,
		b: T,
	): Int = compareValues((a as UnitEvent).from?.timeMs, (b as UnitEvent).from?.timeMs)
}

/**
 * Orders sensors by position, with a null position first.
 */
class SensorPositionComparator<T> : Comparator<T> {
	override fun compare(
		a: T,
		b: T,
	): Int = compareValues((a as Sensor).position, (b as Sensor).position)
}

class SensorPositionOrderComparator<T> : Comparator<T> {
	override fun compare(
		a: T,
		b: T,
	): Int = compareValues((a as Sensor).position, (b as Sensor).position)
}
