/*
 * Marker handle for one event, holding the engine objects drawn for it.
 */
package app.map.markers

class EventMarker(val mapObjects: EventMapObjects)
