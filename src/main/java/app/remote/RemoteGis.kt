/*
 * Turns coordinates into addresses with one gis_geocode request sent to a region address the
 * caller gives; reverseGeocode wraps a single point with settings read from the store.
 */
package app.remote

import app.data.AppDataStore
import com.jalberix.wialon.data.model.PositionData
import ef.GisRemote
import repository.GisRepository
import javax.inject.Inject

/**
 * gis_geocode {"coords": [{"lat", "lon"}], "flags", "city_radius", "dist_from_unit", "txt_dist",
 * "house_detect_radius", "uid"} -> ["address", ...] (one per coordinate).
 */
class RemoteGis @Inject constructor(
    private val client: RemoteClient,
    private val store: AppDataStore
) : GisRemote, GisRepository {

    override fun resolveAddresses(
        uid: String,
        positions: List<PositionData>,
        flags: Boolean,
        cityRadius: Boolean,
        distFromUnit: Boolean,
        houseDetectRadius: Int,
        region: String,
        txtDist: String
    ): List<String> {
        // No coordinates means no request and an empty list.
        if (positions.isEmpty()) return emptyList()
        val params = json(
            "coords" to positions.map { json("lat" to it.lat1, "lon" to it.lon1) },
            "flags" to if (flags) 1 else 0, "city_radius" to if (cityRadius) 1 else 0,
            "dist_from_unit" to if (distFromUnit) 1 else 0, "txt_dist" to txtDist,
            "house_detect_radius" to houseDetectRadius, "uid" to uid
        )
        // Non-string entries become "", keeping one address per position at the same index; the
        // request goes to region instead of the API address.
        return client.call("gis_geocode", params, baseUrl = region).list().map { if (it.isJsonPrimitive) it.asString else "" }
    }

    /**
     * An empty answer or an empty address comes back as null; the position's other fields are
     * zero.
     */
    override fun reverseGeocode(latitude: Double, longitude: Double): String? = resolveAddresses(
        store.getUserId().toString(), listOf(PositionData(latitude, longitude, 0.0, 0, 0, 0, 0, 0)),
        store.isSyncing, store.isStreamingEnabled, store.isDarkTheme, store.notificationCount, store.region, ""
    ).firstOrNull()?.takeIf { it.isNotEmpty() }
}
