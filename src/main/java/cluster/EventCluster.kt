package cluster

import app.map.markers.MapEvent

/**
 * Events that lie too close together on the map to be told apart; one marker stands for them.
 */
class EventCluster(val events: List<MapEvent>)
