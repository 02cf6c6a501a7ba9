package app.geofence.events

import app.alert.AlertEvent
import app.geofence.status.CreateStatus

/**
 * Geofence events sent to the screens of the activity.
 */
sealed class GeoFenceEvent : AlertEvent {

    /** A geofence was created, or creating it failed. */
    data class Created(val status: CreateStatus) : GeoFenceEvent()
}
