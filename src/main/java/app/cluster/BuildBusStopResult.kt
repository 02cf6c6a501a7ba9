package app.cluster

import app.map.markers.MapUnitMarker

/**
 * Units whose markers lie too close together on the map; a tap on their cluster marker reports
 * them.
 */
class BuildBusStopResult(val markers: List<MapUnitMarker>)
