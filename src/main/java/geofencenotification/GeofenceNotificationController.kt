package geofencenotification

import android.os.Bundle
import unitnotification.UnitNotificationController
import java.util.Locale

/**
 * A geofence notification the server sent about a unit, with where the unit was.
 */
class GeofenceNotificationController(args: Bundle) : UnitNotificationController(args) {

    constructor(
        unitId: Long,
        unitName: String,
        lat: Double,
        lon: Double,
        notificationName: String,
        text: String,
        templateName: String?,
        iconUrl: String
    ) : this(Bundle().apply {
        putLong(KEY_UNIT_ID, unitId)
        putString(KEY_UNIT_NAME, unitName)
        putDouble(KEY_LATITUDE, lat)
        putDouble(KEY_LONGITUDE, lon)
        putString(KEY_NOTIFICATION_NAME, notificationName)
        putString(KEY_TEXT, text)
        putString(KEY_TEMPLATE_NAME, templateName)
        putString(KEY_ICON_URL, iconUrl)
    })

    override fun location(): String =
        String.format(Locale.US, "%.6f, %.6f", args.getDouble(KEY_LATITUDE), args.getDouble(KEY_LONGITUDE))

    companion object {
        private const val KEY_UNIT_ID = ".unit_id"
        private const val KEY_LATITUDE = ".latitude"
        private const val KEY_LONGITUDE = ".longitude"
    }
}
