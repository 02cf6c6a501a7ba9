package app.map

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Settings

/**
 * Implementations must also provide every StatusView member.
 */
interface MapListener : StatusView {

    fun onMapLoaded()

    fun refresh()

    fun applySettings(settings: Settings)

    fun onLocationChanged(p0: Location)

    fun onMapLongClick(
        p0: Double,
        p1: Double,
        p2: Int
    )

    fun onMapClick(
        p0: Double,
        p1: Double,
        p2: Int
    )

    companion object {
        private var mapInstanceId: String = ""

        /**
         * Conductor instance id of the map controller that last asked for a runtime permission;
         * MainActivity routes the permission result to it.
         */
        fun getInstanceId(): String = mapInstanceId

        fun setInstanceId(instanceId: String) {
            mapInstanceId = instanceId
        }
    }
}
