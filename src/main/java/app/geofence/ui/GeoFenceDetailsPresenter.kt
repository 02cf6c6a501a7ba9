package app.geofence.ui

import android.content.Context
import app.alert.EventSink
import camera.CameraPosition2
import controller.BaseController
import geomodel.GeoFence2
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

/**
 * Details presenter. It also receives events through EventSink.
 */
interface GeoFenceDetailsPresenter : MvpPresenter<GeoFenceDetailsView>, EventSink {

    fun showGeoFenceDetails(geoFence: GeoFence2)

    /**
     * The controller's type parameters are all wildcards, so any BaseController can be passed.
     */
    fun showGeoFenceOnMap(controller: BaseController<*, *, *>, groupItem: GroupItem, moveCamera: Boolean)

    fun saveGeoFence(name: String, description: String, groupId: Long, geoFenceId: Long, visible: Boolean, newGeoFence: Boolean)

    /**
     * visible and moveCamera both default to true, so a one-argument call shows the fence and
     * moves the camera.
     */
    fun makeGeoFenceVisible(geoFence: GeoFence2, visible: Boolean = true, moveCamera: Boolean = true)

    fun showGroupSettings(groupItem: GroupItem)

    fun deleteGeoFence(geoFence: GeoFence2)

    fun openGeoFenceList()

    fun openUrl(url: String)

    /**
     * cameraPosition may be null.
     */
    fun moveCamera(controller: BaseController<*, *, *>, moveCamera: Boolean, cameraPosition: CameraPosition2?)

    fun showGeoFenceMenu(context: Context, geoFence: GeoFence2)

    fun showGroupMenu(context: Context, group: GroupItem)

    fun setLoading(isLoading: Boolean)

    /**
     * moveTrailing defaults to false, so callers pass it only when they need it.
     */
    fun editGeoFence(controller: BaseController<*, *, *>, geoFence: GeoFence2, moveCamera: Boolean, moveTrailing: Boolean = false)

    fun showGroupDetails(group: GroupItem, moveCamera: Boolean)
}
