package app.map.markers

/**
 * The engine objects of one event shape: start marker, finish marker, track line (and its
 * outline), and the speeding part of a track where the engine draws it apart.
 */
class EventMapObjects(
    var marker: Any?,
    var finishMarker: Any? = null,
    var polyline: Any? = null,
    var speedingRoute: Any? = null
) {
    var outline: Any? = null
}
