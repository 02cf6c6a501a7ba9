/*
 * Presenter contract of the geofence edit screen, on Mosby's MvpPresenter with GeoFenceEditView as
 * its view. The abstract methods do the work, and the default methods after them only forward the
 * screen's own names to those calls, so an implementation overrides just the abstract set. Zoom
 * range picking is typed so that the target can be opened over by TimePickerDialog and receive its
 * result.
 */
package app.geofence

import android.content.Context
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import model.GeoFence2

/**
 * Presenter contract of the geofence edit screen.
 */
interface GeoFenceDetailsActions : MvpPresenter<GeoFenceEditView> {

    fun saveGeoFence(
        geoFence: GeoFenceDetails,
        name: String?,
        description: String?,
        minZoom: Int?,
        maxZoom: Int?,
        type: Int,
        icon: String?,
        color: Int?,
        point: GeoFencePoint?,
        visibility: Boolean,
        perimeterPoints: List<GeoFencesGroup>?
    )

    fun resolveAddressAt(latitude: Double, longitude: Double)

    fun loadMeasure(resourceId: Long?)

    /**
     * T must be both a Controller and a TimePickerDialog.Listener. TimePickerDialog sets the
     * controller as its target and casts it to Listener to deliver the range.
     */
    fun <T> openVisibilityDialog(minZoom: Int, maxZoom: Int, targetController: T)
        where T : Controller, T : TimePickerDialog.Listener

    fun createNewGeoFence(
        currentName: String,
        currentDescription: String,
        minVisibleZoom: Int,
        maxVisibleZoom: Int,
        currentColor: Int?,
        cameraPosition: GeoFencePoint,
        isVisible: Boolean,
        geoFencesGroups: List<GeoFencesGroup>?
    )

    fun openGeoFence(item: GeoFence2)

    fun loadGroupsForResource(resourceId: Long?)

    fun showGeoFenceNotification(context: Context, geoFence: GeoFence2)

    fun trackEvent(name: String)

    fun copyGeoFence(geoFence: GeoFenceDetails)

    // The edit screen's names for the calls above.

    fun setResourceId(resourceId: Long?) = loadMeasure(resourceId)

    /**
     * Despite its name, this forwards to loading the resource's geofence groups.
     */
    fun loadDetails(resourceId: Long?) = loadGroupsForResource(resourceId)

    fun displayGeoFence(item: GeoFence2) = openGeoFence(item)

    fun openNotifications(context: Context, geoFence: GeoFence2) = showGeoFenceNotification(context, geoFence)

    /**
     * Forwards to openVisibilityDialog with the same bounds on T.
     */
    fun <T> selectZoomRange(minZoom: Int, maxZoom: Int, targetController: T)
        where T : Controller, T : TimePickerDialog.Listener = openVisibilityDialog(minZoom, maxZoom, targetController)

    fun logEvent(name: String) = trackEvent(name)

    /**
     * Here close is passed on to createNewGeoFence as its isVisible argument.
     */
    fun createGeoFence(
        name: String,
        description: String,
        minZoom: Int,
        maxZoom: Int,
        color: Int?,
        point: GeoFencePoint,
        close: Boolean,
        groups: List<GeoFencesGroup>?
    ) = createNewGeoFence(name, description, minZoom, maxZoom, color, point, close, groups)

    /**
     * Here close is passed on to saveGeoFence as its visibility argument, and every other argument
     * goes through unchanged.
     */
    fun updateGeoFence(
        geoFence: GeoFenceDetails,
        name: String?,
        description: String?,
        minZoom: Int?,
        maxZoom: Int?,
        type: Int,
        icon: String?,
        color: Int?,
        point: GeoFencePoint?,
        close: Boolean,
        groups: List<GeoFencesGroup>?
    ) = saveGeoFence(geoFence, name, description, minZoom, maxZoom, type, icon, color, point, close, groups)
}
