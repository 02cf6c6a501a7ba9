package app.geofences.view

/**
 * A row of the geofence check list: a geofence or a geofence group, and whether it is checked.
 */
data class GeofenceItem(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val isGroup: Boolean,
    var checked: Boolean = false
)
