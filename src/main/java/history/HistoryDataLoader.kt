/*
 * Builds one batched request that collects a unit's history from the server, sends it, and splits
 * the reply into the lists held by HistoryData; two further methods each fetch trip events with a
 * single events call. loadHistory adds sub-requests to a BatchRequest, each under a string key and
 * paired with a parser, then reads the parsed results back by those same keys. Every selector is
 * built on buildBaseParams, so they all share the item id, interval type, time bounds, measure and
 * language fields. The class keeps no state besides its three injected collaborators, so calls do
 * not depend on each other's order.
 */
package history

import an.BaseDataLoader

import bn.BatchApi
import bn.BatchRequest

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.HistoryData
import com.jalberix.wialon.data.model.SensorData

import ff.HistoryDataSource

import dn.EventsApi

import se.UrlHelper

import yn.ChargeByIntervalParser
import yn.FuelByIntervalParser
import yn.LlsSpeedingsIgnitionsParser
import yn.RegisteredEventsParser
import yn.FixedSpeedingsParser
import yn.TripsLlsEvParser

import java.util.Locale

/**
 * Implements HistoryDataSource by turning call arguments into Gson JSON selectors that are sent
 * through BatchApi or EventsApi against the base URL from UrlHelper.
 */
class HistoryDataLoader(
	private val batchApi: BatchApi,
	private val eventsApi: EventsApi,
	private val urlHelper: UrlHelper
) : BaseDataLoader(), HistoryDataSource {

	// The batch results are only checked to be lists; their element types come from the parsers.
	@Suppress("UNCHECKED_CAST")
	override fun loadHistory(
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
	): HistoryData {
		// A single BatchRequest gathers every sub-request, so loadHistory makes exactly one call
		// to batchApi.
		val request = BatchRequest()
		if (withRegisteredEvents) {
			// The registered-events window is narrowed by 30 hours at both ends, for example
			// timeFrom 1000000 becomes 1108000; a null bound stays null through the safe calls.
			addRegisteredEventsRequest(
				request,
				itemId,
				timeFrom?.plus(REGISTERED_EVENTS_OFFSET),
				fallbackTo?.minus(REGISTERED_EVENTS_OFFSET)
			)
		}
		// This request is always added, and the !! checks make timeFrom, fallbackTo, timeTo and
		// fallbackFrom mandatory, throwing before anything is sent. By position, the callee's
		// timeTo receives fallbackTo, its fallbackFrom receives timeTo and its fallbackTo receives
		// fallbackFrom. The speedings detector is included only when ivalType is 1.
		addLlsSpeedingsIgnitionsRequest(
			request,
			itemId,
			measure,
			timeFrom!!,
			fallbackTo!!,
			ivalType == 1,
			fullRange,
			timeTo!!,
			fallbackFrom!!
		)
		// The fixed-limit speedings request is added only for ivalType 0, and in that case
		// speedLimit must be non-null.
		if (ivalType == 0) {
			addFixedSpeedingsRequest(request, itemId, measure, timeFrom, fallbackTo, speedLimit!!)
		}
		// A null or empty sensor list skips the request, so its key is missing from the response
		// and the matching list comes back null.
		if (fuelSensors != null && fuelSensors.isNotEmpty()) {
			val sensorIds = fuelSensors.map { it.sensorId }
			addFuelRequest(request, itemId, sensorsExpr, sensorIds, measure, timeFrom, fallbackTo)
		}
		if (eventSensors != null && eventSensors.isNotEmpty()) {
			val sensorIds = eventSensors.map { it.sensorId }
			// Event sensors are stored under the charge key and parsed by ChargeByIntervalParser,
			// so their result ends up in chargeList.
			addEventsRequest(request, itemId, sensorsExpr, sensorIds, measure, timeFrom, fallbackTo)
		}
		if (expr != null) {
			// The trips window begins one day before timeTo and ends at fallbackTo; for example,
			// timeTo 200000 gives a from value of 113600.
			val from = timeTo - DAY
			addTripsLlsEvRequest(
				request,
				itemId,
				expr,
				measure,
				from,
				fallbackTo,
				fuelSensors?.map { it.sensorId },
				eventSensors?.map { it.sensorId }
			)
		}
		// The batch response is parsed into an object keyed by the names given to request.add, so
		// each value below is found only if its sub-request was added.
		val json = parseResponse(batchApi.execute(urlHelper.baseUrl(), request, sid))
		// The safe cast to List yields null both for an absent key and for a parsed value that is
		// not a list, and HistoryData receives that null.
		val llsList = json[KEY_LLS_AND_SPEEDINGS_AND_IGNITIONS]?.let(::parseResponse) as? List<Nothing>
		val fixedList = json[KEY_FIXED_SPEEDINGS]?.let(::parseResponse) as? List<Nothing>
		val fuelList = json[KEY_FUEL_BY_INTERVAL]?.let(::parseResponse) as? List<Nothing>
		val chargeList = json[KEY_CHARGE_BY_INTERVAL]?.let(::parseResponse) as? List<Nothing>
		val tripsLlsEvList = json[KEY_TRIPS_LLS_EV_BY_DAY_INTERVAL]?.let(::parseResponse) as? List<Nothing>
		val registeredEvents = json[KEY_REGISTERED_EVENTS]?.let(::parseResponse) as? List<Nothing>
		return HistoryData(llsList, fixedList, fuelList, chargeList, tripsLlsEvList, registeredEvents)
	}

	override fun getTripEvents(
		itemId: Long,
		timeFrom: Long,
		timeTo: Long,
		measure: Int,
		sid: String
	): List<Event> {
		// The base interval reaches one day beyond each bound with ivalType 6, while the selector
		// reaches HALF_MONTH (15 days) beyond each bound.
		val selector = buildTripsRequest(
			itemId,
			6,
			timeFrom - DAY,
			timeTo + DAY,
			measure,
			timeFrom - HALF_MONTH,
			timeTo + HALF_MONTH,
			47
		)
		// toMutableList returns a new list built from the parsed events.
		return parseResponse(eventsApi.loadEvents(urlHelper.baseUrl(), selector.toString(), sid)).toMutableList()
	}

	override fun getEventsForDay(
		itemId: Long,
		timeFrom: Long,
		timeTo: Long,
		measure: Int,
		sid: String
	): List<Event> {
		// This differs from getTripEvents in using ivalType 1 and in widening the selector by only
		// one day on each side.
		val selector = buildTripsRequest(
			itemId,
			1,
			timeFrom - DAY,
			timeTo + DAY,
			measure,
			timeFrom - DAY,
			timeTo + DAY,
			47
		)
		return parseResponse(eventsApi.loadEvents(urlHelper.baseUrl(), selector.toString(), sid)).toMutableList()
	}

	/**
	 * The time bounds are declared nullable but are asserted with !!, so a null bound throws when
	 * the selector is built.
	 */
	private fun addEventsRequest(
		request: BatchRequest,
		itemId: Long,
		expr: String?,
		ids: List<Long>,
		measure: Int,
		timeFrom: Long?,
		timeTo: Long?
	): BatchRequest {
		request.add(
			PATH_EVENTS_LOAD,
			KEY_CHARGE_BY_INTERVAL,
			buildEventsSelector(expr, ids, itemId, measure, timeFrom!!, timeTo!!),
			ChargeByIntervalParser()
		)
		return request
	}

	private fun addFuelRequest(
		request: BatchRequest,
		itemId: Long,
		expr: String?,
		ids: List<Long>,
		measure: Int,
		timeFrom: Long?,
		timeTo: Long?
	): BatchRequest {
		request.add(
			PATH_EVENTS_LOAD,
			KEY_FUEL_BY_INTERVAL,
			buildFuelSelector(expr, ids, itemId, measure, timeFrom!!, timeTo!!),
			FuelByIntervalParser()
		)
		return request
	}

	private fun addLlsSpeedingsIgnitionsRequest(
		request: BatchRequest,
		itemId: Long,
		measure: Int,
		timeFrom: Long,
		timeTo: Long,
		from: Boolean,
		fullRange: Boolean,
		fallbackFrom: Long,
		fallbackTo: Long
	): BatchRequest {
		request.add(
			PATH_EVENTS_LOAD,
			KEY_LLS_AND_SPEEDINGS_AND_IGNITIONS,
			buildLlsSpeedingsIgnitionsSelector(itemId, measure, timeFrom, timeTo, from, fullRange, fallbackFrom, fallbackTo),
			LlsSpeedingsIgnitionsParser()
		)
		return request
	}

	/**
	 * ivalType defaults to 1, and lang is read from the JVM default locale on every call, so the
	 * same request can differ between devices.
	 */
	private fun buildBaseParams(
		itemId: Long,
		timeFrom: Long,
		timeTo: Long,
		measure: Int,
		ivalType: Int = 1
	): JsonObject {
		val params = JsonObject()
		params.addProperty("itemId", itemId)
		params.addProperty("ivalType", ivalType)
		params.addProperty("timeFrom", timeFrom)
		params.addProperty("timeTo", timeTo)
		params.addProperty("measure", measure)
		params.addProperty("lang", Locale.getDefault().language)
		return params
	}

	/**
	 * This is the only request sent to the messages path instead of the events path, and its null
	 * bounds are passed through unchanged.
	 */
	private fun addRegisteredEventsRequest(
		request: BatchRequest,
		itemId: Long,
		timeFrom: Long?,
		timeTo: Long?
	): BatchRequest {
		val params = JsonObject()
		params.addProperty("itemId", itemId)
		params.addProperty("timeFrom", timeFrom)
		params.addProperty("timeTo", timeTo)
		params.addProperty("flags", 1536)
		params.addProperty("flagsMask", 65280)
		params.addProperty("loadCount", 4294967295L)
		request.add(PATH_MESSAGES_LOAD, KEY_REGISTERED_EVENTS, params, RegisteredEventsParser())
		return request
	}

	private fun addFixedSpeedingsRequest(
		request: BatchRequest,
		itemId: Long,
		measure: Int,
		timeFrom: Long?,
		timeTo: Long?,
		limit: Double
	): BatchRequest {
		request.add(
			PATH_EVENTS_LOAD,
			KEY_FIXED_SPEEDINGS,
			buildSpeedingsSelector(itemId, measure, timeFrom, timeTo, limit),
			FixedSpeedingsParser()
		)
		return request
	}

	private fun addTripsLlsEvRequest(
		request: BatchRequest,
		itemId: Long,
		expr: String?,
		measure: Int,
		timeFrom: Long?,
		timeTo: Long?,
		llsIds: List<Long>?,
		evIds: List<Long>?
	): BatchRequest {
		request.add(
			PATH_EVENTS_LOAD,
			KEY_TRIPS_LLS_EV_BY_DAY_INTERVAL,
			buildTripsLlsEvSelector(expr!!, itemId, measure,
				timeFrom!!, timeTo!!, llsIds, evIds),
			TripsLlsEvParser()
		)
		return request
	}

	private fun buildEventsSelector(
		item: String?,
		sensorIds: List<Long>?,
		itemId: Long,
		measure: Int,
		timeFrom: Long,
		timeTo: Long
	): JsonObject {
		val params = buildBaseParams(itemId, timeFrom, timeTo, measure)
		val detectors = mutableListOf<JsonObject>()
		// Only the number of sensor ids affects the output: three ids give three identical ev
		// detectors. Inside forEach the list cannot be empty, and a null list leaves detectors
		// empty.
		sensorIds?.forEach { _ ->
			if (sensorIds.isNotEmpty()) {
				detectors.add(JsonObject().apply {
					addProperty("type", "ev")
					addProperty("filter1", 0)
				})
			}
		}
		val ivalsArray = JsonArray().apply {
			detectors.forEach { add(it) }
		}
		val selectorParams = JsonObject().apply {
			// expr may be null here because addEventsRequest passes its nullable sensorsExpr
			// straight through.
			addProperty("expr", item)
			addProperty("timeFrom", timeFrom)
			addProperty("timeTo", timeTo)
			addProperty("detalization", 193)
		}
		params.add("detectors", ivalsArray)
		params.add("selector", selectorParams)
		return params
	}

	private fun buildFuelSelector(
		item: String?,
		sensorIds: List<Long>?,
		itemId: Long,
		measure: Int,
		timeFrom: Long,
		timeTo: Long
	): JsonObject {
		val params = buildBaseParams(itemId, timeFrom, timeTo, measure)
		val detectors = mutableListOf<JsonObject>()
		// As in buildEventsSelector, one lls detector is added per id, so the ids set how many
		// detectors appear but not what they contain.
		sensorIds?.forEach { _ ->
			if (sensorIds.isNotEmpty()) {
				detectors.add(JsonObject().apply {
					addProperty("type", "lls")
					addProperty("filter1", 0)
				})
			}
		}
		val ivalsArray = JsonArray().apply {
			detectors.forEach { add(it) }
		}
		val selectorParams = JsonObject().apply {
			addProperty("expr", item)
			addProperty("timeFrom", timeFrom)
			addProperty("timeTo", timeTo)
			addProperty("detalization", 193)
		}
		params.add("detectors", ivalsArray)
		params.add("selector", selectorParams)
		return params
	}

	private fun buildTripsRequest(
		itemId: Long,
		ivalType: Int,
		timeFrom: Long,
		timeTo: Long,
		measure: Int,
		selectorTimeFrom: Long,
		selectorTimeTo: Long,
		detalization: Long
	): JsonObject {
		// Callers choose ivalType and can give the selector window bounds that differ from the
		// base interval.
		val params = buildBaseParams(itemId, timeFrom, timeTo, measure, ivalType)
		val detectors = JsonArray().apply {
			add(JsonObject().apply {
				addProperty("type", "trips")
				addProperty("filter1", 0)
			})
		}
		val selector = JsonObject().apply {
			addProperty("type", "trips")
			addProperty("timeFrom", selectorTimeFrom)
			addProperty("timeTo", selectorTimeTo)
			addProperty("detalization", detalization)
		}
		params.add("detectors", detectors)
		params.add("selector", selector)
		return params
	}

	private fun buildSpeedingsSelector(
		itemId: Long,
		measure: Int,
		timeFrom: Long?,
		timeTo: Long?,
		speedLimit: Double
	): JsonObject {
		val params = buildBaseParams(itemId, timeFrom!!, timeTo!!, measure)
		val detector = JsonObject().apply {
			addProperty("type", "trips")
			addProperty("filter1", 0)
		}
		val selectorParams = JsonObject().apply {
			// The limit is written using Double's string form, so a limit of 90.0 produces
			// trips{s>90.0}.
			addProperty("expr", "trips{s>$speedLimit}")
			addProperty("timeFrom", timeFrom)
			addProperty("timeTo", timeTo)
			addProperty("detalization", 139)
		}
		params.add("detectors", JsonArray().apply { add(detector) })
		params.add("selector", selectorParams)
		return params
	}

	private fun buildTripsLlsEvSelector(
		item: String,
		itemId: Long,
		measure: Int,
		timeFrom: Long,
		timeTo: Long,
		llsSensorIds: List<Long>?,
		eventSensorIds: List<Long>?
	): JsonObject {
		val params = buildBaseParams(itemId, timeFrom, timeTo, measure)
		val tripsDetector = JsonObject().apply {
			addProperty("type", "trips")
			addProperty("filter1", 0)
		}
		val ivlArray = mutableListOf<JsonObject>()
		// Detectors are ordered with trips first, then one lls per fuel sensor, then one ev per
		// event sensor; two fuel sensors and one event sensor give four detectors. A null list
		// adds none.
		llsSensorIds?.forEach { _ ->
			ivlArray.add(JsonObject().apply {
				addProperty("type", "lls")
				addProperty("filter1", 0)
			})
		}
		eventSensorIds?.forEach { _ ->
			ivlArray.add(JsonObject().apply {
				addProperty("type", "ev")
				addProperty("filter1", 0)
			})
		}
		val detectors = JsonArray().apply {
			add(tripsDetector)
			ivlArray.forEach { add(it) }
		}
		val selectorParams = JsonObject().apply {
			addProperty("expr", item)
			addProperty("timeFrom", timeFrom)
			addProperty("timeTo", timeTo)
			addProperty("detalization", 239)
		}
		params.add("detectors", detectors)
		params.add("selector", selectorParams)
		return params
	}

	private fun buildLlsSpeedingsIgnitionsSelector(
		itemId: Long,
		measure: Int,
		timeFrom: Long,
		timeTo: Long,
		withSpeedings: Boolean,
		fullRange: Boolean,
		fallbackFrom: Long,
		fallbackTo: Long
	): JsonObject {
		// fullRange selects interval type 1; otherwise type 6 is used.
		val params = buildBaseParams(itemId, timeFrom, timeTo, measure, if (fullRange) 1 else 6)
		val llsDetector = JsonObject().apply {
			addProperty("type", "lls")
			addProperty("filter1", 0)
		}
		val chargeDetector = JsonObject().apply {
			addProperty("type", "charge")
			addProperty("filter1", 0)
		}
		// The detectors are always ordered lls, charge, an optional speedings entry, then
		// ignition.
		val detectors = JsonArray().apply {
			add(llsDetector)
			add(chargeDetector)
			if (withSpeedings) {
				add(JsonObject().apply {
					addProperty("type", "speedings")
					addProperty("filter1", 0)
				})
			}
			add(JsonObject().apply {
				addProperty("type", "ignition")
				addProperty("filter1", 0)
			})
		}
		val selector = JsonObject().apply {
			addProperty("type", "*")
			// Without fullRange the selector runs from this method's fallbackFrom minus 15 days to
			// its fallbackTo plus 15 days; for example, fallbackFrom 2000000 gives 704000.
			addProperty("timeFrom", if (fullRange) timeFrom else fallbackFrom - HALF_MONTH)
			addProperty("timeTo", if (fullRange) timeTo else fallbackTo + HALF_MONTH)
			addProperty("detalization", 239)
		}
		params.add("detectors", detectors)
		params.add("selector", selector)
		return params
	}

	companion object {
		private const val PATH_EVENTS_LOAD = "events/load"
		private const val PATH_MESSAGES_LOAD = "messages/load_interval"

		/**
		 * These keys link each request.add call to the lookup in loadHistory, so a renamed key
		 * loses its result without any error.
		 */
		private const val KEY_LLS_AND_SPEEDINGS_AND_IGNITIONS = "key_lls_and_speedings_and_ignitions"
		private const val KEY_FIXED_SPEEDINGS = "key_fixed_speedings"
		private const val KEY_FUEL_BY_INTERVAL = "key_fuel_by_interval"
		private const val KEY_CHARGE_BY_INTERVAL = "key_charge_by_interval"
		private const val KEY_TRIPS_LLS_EV_BY_DAY_INTERVAL = "key_trips_lls_ev_by_day_interval"
		private const val KEY_REGISTERED_EVENTS = "key_registered_events"

		// Time offsets in seconds
		private const val DAY = 86400L
		/**
		 * In seconds these are 30 hours for REGISTERED_EVENTS_OFFSET and 15 days for HALF_MONTH.
		 */
		private const val REGISTERED_EVENTS_OFFSET = 108000L
		private const val HALF_MONTH = 1296000L
	}
}
