package notifications

/**
 * What a new notification is about.
 */
sealed class NotificationArgs {

    /** A geofence, or with [isGroup] a geofence group, of the resource [resourceId]. */
    data class Data(val resourceId: Long, val geofenceId: Long, val isGroup: Boolean) : NotificationArgs()
}
