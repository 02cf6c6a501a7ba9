/*
 * Builds a unit's track for a time span as a render layer on the server and loads its messages,
 * events and sensor values for the map. loadData must run first: it creates the layer, keeps its
 * name in layer and the message count in messagesCount, and leaves the track's messages loaded on
 * the server so that fetchPositions and fetchSensorValues can read them by index. positionAt
 * hit-tests the stored layer, and clearAll removes all layers and resets both fields. Every
 * request goes to the region passed as baseUrl.
 */
package app.remote

import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.TracksData
import com.jalberix.wialon.data.model.TracksInfoData
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.model.item.Position
import tracks.TrackMessage
import tracks.TrackSensorValue
import tracks.TracksRemote
import yn.EventsParser
import yn.FixedSpeedingsParser
import yn.RegisteredEventsParser
import javax.inject.Inject
import javax.inject.Singleton

/**
 * - render/create_messages_layer {"layerName", "itemId", "timeFrom", "timeTo", "tripDetector", "trackColor",
 *   "trackWidth", "arrows", "points", "pointColor", "annotations", "flags"} -> {"name", "bounds": [minLat, minLon, maxLat, maxLon],
 *   "units": [{"id", "msgs": {"count", "first": {"time", "lat", "lon"}, "last": {...}}, "mileage", "max_speed"}]}
 * - render/remove_all_layers {} -> {}
 * - render/hit_test {"layerName", "lat", "lon", "scale", "radius"} -> message {"t", "pos"} or {}
 * - events/load {"itemId", "ivalType": 1, "timeFrom", "timeTo", "measure", "lang", "detectors": [{"type", "filter1"}],
 *   "selector": {"type": "*", "timeFrom", "timeTo", "detalization": 239}} -> {"<detector>": [intervals]} (yn.EventsParser)
 * - messages/load_interval {"itemId", "timeFrom", "timeTo", "flags", "flagsMask", "loadCount"} -> {"count", "messages": [...]}
 * - messages/get_messages {"indexFrom", "indexTo"} -> [{"t", "pos": {"y", "x", "s", "c", "z"}, "p": {params}}]
 * - unit/calc_sensors {"source": "", "indexFrom", "indexTo", "unitId", "sensorId": 0} -> [{"<sensor id>": value}, ...]
 */
@Singleton
class RemoteTracks @Inject constructor(private val client: RemoteClient) : TracksRemote {

    /**
     * Empty until loadData succeeds and again after clearAll; positionAt returns null while it is
     * empty.
     */
    private var layer = ""
    private var messagesCount = 0L

    /**
     * Ignores both arguments and returns the count from the last loadData, or 0 after clearAll.
     */
    override fun trackLength(id: Long, region: String): Long = messagesCount

    override fun clearAll(region: String) {
        client.call("render/remove_all_layers", baseUrl = region)
        layer = ""
        messagesCount = 0
    }

    override fun loadData(
        unitId: Long, from: Long, to: Long, measure: Int, region: String, speedingMode: Int, speedLimit: Double,
        trackColor: String, locate: Boolean, useReports: Boolean, skipLls: Boolean, fullTrack: Boolean,
        annotations: Boolean, markers: Boolean
    ): TracksData {
        val rendered = client.call(
            "render/create_messages_layer",
            json(
                "layerName" to "track_$unitId", "itemId" to unitId, "timeFrom" to from, "timeTo" to to,
                "tripDetector" to if (useReports) 1 else 0, "trackColor" to trackColor, "trackWidth" to 4,
                "arrows" to if (markers) 1 else 0, "points" to if (fullTrack) 1 else 0, "pointColor" to "cc0000ff",
                "annotations" to if (annotations) 1 else 0, "flags" to if (locate) 1 else 0
            ),
            baseUrl = region
        ).obj()!!
        // Falls back to the requested layer name when the answer lacks one.
        layer = rendered.str("name") ?: "track_$unitId"
        // Only the first unit of the answer is read. With none, the mileage, the max speed and the
        // first and last points are null.
        val unit = rendered.get("units").list().firstOrNull().obj()
        val msgs = unit?.get("msgs").obj()
        // Bounds are read by position as min lat, min lon, max lat and max lon. A shorter list
        // gives null for the missing values.
        val bounds = rendered.get("bounds").list().map { it.asDouble }
        val registered = RegisteredEventsParser().parse(
            client.call(
                "messages/load_interval",
                json("itemId" to unitId, "timeFrom" to from, "timeTo" to to, "flags" to 1536, "flagsMask" to 65280, "loadCount" to 0xffffffffL),
                baseUrl = region
            )
        )
        // Each messages/load_interval replaces the session's loaded messages, so the registered events
        // are loaded first and the track's messages last, for fetchPositions / fetchSensorValues.
        messagesCount = client.call(
            "messages/load_interval",
            json("itemId" to unitId, "timeFrom" to from, "timeTo" to to, "flags" to 1, "flagsMask" to 65281, "loadCount" to 0xffffffffL),
            baseUrl = region
        ).obj()?.long("count") ?: msgs?.long("count") ?: 0
        // Charge is always requested and the others depend on the flags. For example, useReports
        // true, skipLls true and speedingMode 0 give [trips, charge].
        val detectors = listOfNotNull(
            "trips".takeIf { useReports }, "lls".takeIf { !skipLls }, "speedings".takeIf { speedingMode > 0 }, "charge"
        )
        val events = client.call(
            "events/load",
            json(
                "itemId" to unitId, "ivalType" to 1, "timeFrom" to from, "timeTo" to to, "measure" to measure,
                "detectors" to detectors.map { json("type" to it, "filter1" to 0) },
                "selector" to json("type" to "*", "timeFrom" to from, "timeTo" to to, "detalization" to 239)
            ),
            baseUrl = region
        )
        // In fixed-limit mode only, trips are filtered by a server expression with the given
        // limit, e.g. speedLimit 90.0 gives trips{s>90.0}. That mode has speedingMode 0, so the
        // speedings detector above is not requested.
        val fixed = if (speedingMode == FIXED_LIMIT) FixedSpeedingsParser().parse(
            client.call(
                "events/load",
                json(
                    "itemId" to unitId, "ivalType" to 1, "timeFrom" to from, "timeTo" to to, "measure" to measure,
                    "detectors" to listOf(json("type" to "trips", "filter1" to 0)),
                    "selector" to json("expr" to "trips{s>$speedLimit}", "timeFrom" to from, "timeTo" to to, "detalization" to 139)
                ),
                baseUrl = region
            )
        ) else null
        val info = TracksInfoData(
            layer, bounds.getOrNull(0), bounds.getOrNull(1), bounds.getOrNull(2), bounds.getOrNull(3),
            messagesCount.toInt(), point(msgs?.get("first").obj()), point(msgs?.get("last").obj()),
            unit?.double("mileage"), unit?.long("max_speed")?.toInt()
        )
        // The single events answer is parsed once per detector, with each parser limited to its
        // own detector, and keyed by detector name.
        return TracksData(info, detectors.associateWith { EventsParser(setOf(it)).parse(events) }, fixed, registered)
    }

    /**
     * from and to are indexes into the messages that loadData left loaded, not times.
     */
    override fun fetchPositions(unitId: Long, measure: Int, from: Long, to: Long, region: String, withSensors: Boolean): List<TrackMessage> {
        val messages = client.call("messages/get_messages", json("indexFrom" to from, "indexTo" to to), baseUrl = region)
            .list().mapNotNull { it.obj() }
        val sensors = if (withSensors) sensorValues(unitId, from, to, region) else null
        // Sensor values are paired with messages by list position; a message beyond the end of the
        // sensor list gets none.
        return messages.mapIndexed { i, message -> Message(message, sensors?.getOrNull(i)) }
    }

    /**
     * Keeps only the requested sensor ids in each message's map; the request itself is the same
     * one fetchPositions makes.
     */
    override fun fetchSensorValues(unitId: Long, from: Long, to: Long, sensorIds: List<Long>, region: String): List<Map<Long, String>> =
        sensorValues(unitId, from, to, region).map { values -> values.filterKeys { it in sensorIds } }

    override fun positionAt(latitude: Double, longitude: Double, zoom: Int, distance: Int, region: String): Position? {
        if (layer.isEmpty()) return null
        val message = client.call(
            "render/hit_test",
            json("layerName" to layer, "lat" to latitude, "lon" to longitude, "scale" to zoom, "radius" to distance),
            baseUrl = region
        ).obj() ?: return null
        // When pos lacks a time, the message's time is copied into it, so the object passed to
        // ItemParser.position carries one. An answer without pos gives null.
        return message.get("pos").obj()?.let { pos -> ItemParser.position(pos.apply { if (!has("t")) add("t", message.get("t")) }) }
    }

    /**
     * A non-object entry becomes an empty map, so the list stays aligned with the messages by
     * index. Keys are sensor ids parsed to Long.
     */
    private fun sensorValues(unitId: Long, from: Long, to: Long, region: String): List<Map<Long, String>> = client.call(
        "unit/calc_sensors",
        json("source" to "", "indexFrom" to from, "indexTo" to to, "unitId" to unitId, "sensorId" to 0),
        baseUrl = region
    ).list().map { values ->
        values.obj()?.entrySet()?.associate { (id, value) -> id.toLong() to value.asString } ?: emptyMap()
    }

    /**
     * Server times are in seconds and are scaled to milliseconds, e.g. 1_700_000_000 becomes
     * 1_700_000_000_000. A missing time becomes 0.
     */
    private fun point(json: JsonObject?): Point? = json?.let { Point((it.long("time") ?: 0) * 1000, it.double("lat"), it.double("lon")) }

    private class Message(private val json: JsonObject, private val sensors: Map<Long, String>?) : TrackMessage {
        /**
         * Null when the message has no pos. Missing y, x, s, c and z values default to 0, and
         * course and time are each passed twice.
         */
        override fun data(): PositionData? = json.get("pos").obj()?.let {
            val course = it.long("c")?.toInt() ?: 0
            val time = json.long("t") ?: 0
            PositionData(it.double("y") ?: 0.0, it.double("x") ?: 0.0, it.double("s") ?: 0.0, course, it.long("z")?.toInt() ?: 0, course, time, time)
        }

        override fun timestamp(): Long = json.long("t") ?: 0

        /**
         * Each value serves as the text, the fallback text and the raw value alike.
         */
        override fun sensors(): List<TrackSensorValue>? = sensors?.map { (id, value) ->
            object : TrackSensorValue {
                override fun sensorId() = id
                override fun text() = value
                override fun fallbackText() = value
                override fun rawValue() = value
            }
        }

        /**
         * Primitive parameters keep their string value; nested objects and arrays are kept as
         * their JSON text.
         */
        override fun extras(): Map<String, String>? =
            json.get("p").obj()?.entrySet()?.associate { (key, value) -> key to if (value.isJsonPrimitive) value.asString else value.toString() }
    }

    private companion object {
        /** speedingMode of a fixed limit (speedLimit); 1 is the road limits the speedings detector uses. */
        const val FIXED_LIMIT = 0
    }
}
