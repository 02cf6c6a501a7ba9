package app.map.markers

/**
 * A unit's recent path split into segments (oldest last), and the engine objects drawn for it.
 */
class UnitTrace(val segments: Map<Int, List<GeoPoint>>) {
    var mapObject: Any? = null
}
