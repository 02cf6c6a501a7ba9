package tracks

import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.TracksData
import com.jalberix.wialon.data.model.item.Position

/**
 * The tracking server's track calls (render layers, messages, sensor values) for one [region]
 * (the API address). Times are in seconds, message ranges are message indexes.
 */
interface TracksRemote {
    /** Length of the rendered track layer. */
    fun trackLength(id: Long, region: String): Long

    /** Removes every track layer of the session. */
    fun clearAll(region: String)

    /**
     * Renders the unit's track over [from]..[to] and loads its trips, LLS, speeding, charge and
     * registered events. [speedingMode] is -1 for none, [trackColor] the speed colouring
     * ("0 00c2db;40 2598f3;...").
     */
    fun loadData(
        unitId: Long,
        from: Long,
        to: Long,
        measure: Int,
        region: String,
        speedingMode: Int,
        speedLimit: Double,
        trackColor: String,
        locate: Boolean,
        useReports: Boolean,
        skipLls: Boolean,
        fullTrack: Boolean,
        annotations: Boolean,
        markers: Boolean
    ): TracksData

    /** The messages [from]..[to] of the loaded track; [withSensors] also reads their sensors. */
    fun fetchPositions(
        unitId: Long,
        measure: Int,
        from: Long,
        to: Long,
        region: String,
        withSensors: Boolean
    ): List<TrackMessage>

    /** Sensor values per message [from]..[to], computed on the server (sensor id to value). */
    fun fetchSensorValues(unitId: Long, from: Long, to: Long, sensorIds: List<Long>, region: String): List<Map<Long, String>>

    /** The track message at a map point ([latitude], [longitude] at [zoom], within [distance] m). */
    fun positionAt(latitude: Double, longitude: Double, zoom: Int, distance: Int, region: String): Position?
}

/**
 * One message of a track.
 */
interface TrackMessage {
    fun data(): PositionData?
    fun timestamp(): Long
    fun sensors(): List<TrackSensorValue>?
    fun extras(): Map<String, String>?
}

/**
 * A sensor value of a message: its text as the server formats it, a fallback text, and the raw
 * value.
 */
interface TrackSensorValue {
    fun sensorId(): Long
    fun text(): String?
    fun fallbackText(): String?
    fun rawValue(): String?
}
