package app.map.markers

import com.jalberix.wialon.domain.entities.UnitEvent

/**
 * An event (or a cluster of events) shown as one marker. The engine keeps its marker object in
 * mapMarker; tag is handed back to the marker-click listeners.
 */
class MapEvent(var latitude: Double, var longitude: Double) {
    lateinit var event: UnitEvent
    var rotation: Float = 0f
    var tag: Any? = null
    var mapMarker: Any? = null

    companion object {
        /**
         * THEFT and FUELING events sit at latDiff/lonDiff when both are known, others at their
         * start point.
         */
        fun fromUnitEvent(event: UnitEvent): MapEvent {
            var lat = event.from?.latitude ?: 0.0
            var lon = event.from?.longitude ?: 0.0
            val type = app.event.EventType.fromType(event.type)
            if ((type == app.event.EventType.THEFT || type == app.event.EventType.FUELING) && event.latDiff != null && event.lonDiff != null) {
                lat = event.latDiff!!
                lon = event.lonDiff!!
            }
            val mapEvent = MapEvent(lat, lon)
            mapEvent.event = event
            mapEvent.tag = mapEvent
            return mapEvent
        }

        fun create(latitude: Double, longitude: Double): MapEvent = MapEvent(latitude, longitude)
    }
}
