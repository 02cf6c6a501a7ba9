package app.geofence

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import model.GeoFence2

/**
 * View of the geofence edit screen: what [GeoFenceDetailsPresenter] reports back to it.
 */
interface GeoFenceEditView : StatusView {

    fun showAddress(address: String)

    fun setGroups(grps: List<GeoFencesGroup>)

    fun setDistanceUnit(distanceUnit: Int)

    fun onGeoFenceSaved(geoFence: GeoFence2)

    fun onGeoFenceUpdated(geoFence: GeoFence2, unit: Boolean)

    fun onUpdateResult(isSuccess: Boolean)

    fun onGeoFenceCreated(geoFence: GeoFence2, close: Boolean)

    fun onCopyError()

    fun setGeoFenceDetails(geoFence: GeoFenceDetails)

    // The presenter's names for the calls above.

    fun setAddress(address: String) = showAddress(address)

    fun setMeasure(measure: Int) = setDistanceUnit(measure)

    fun showGeoFenceDetails(geoFence: GeoFenceDetails) = setGeoFenceDetails(geoFence)

    fun showUpdatedGeoFence(geoFence: GeoFence2, close: Boolean) = onGeoFenceUpdated(geoFence, close)

    fun showCreatedGeoFence(geoFence: GeoFence2, close: Boolean) = onGeoFenceCreated(geoFence, close)

    fun showCopiedGeoFence(geoFence: GeoFence2) = onGeoFenceSaved(geoFence)

    fun showCopyError() = onCopyError()

    /** A failed save or create. */
    fun setVisible(close: Boolean) = onUpdateResult(close)

    /** The geofence's details could not be loaded. */
    fun setLoading() = onUpdateResult(false)
}
