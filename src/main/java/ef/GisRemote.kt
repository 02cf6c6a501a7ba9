package ef

import com.jalberix.wialon.data.model.PositionData

/**
 * The tracking server's geocoder (gis_geocode): one address per position, in the same order.
 * [flags], [cityRadius], [distFromUnit], [houseDetectRadius] are its settings; [txtDist] the
 * distance unit text.
 */
interface GisRemote {
    fun resolveAddresses(
        uid: String,
        positions: List<PositionData>,
        flags: Boolean,
        cityRadius: Boolean,
        distFromUnit: Boolean,
        houseDetectRadius: Int,
        region: String,
        txtDist: String
    ): List<String>
}
