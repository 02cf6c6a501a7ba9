/*
 * Declares the actions a geofence details screen can ask of its presenter: showing, editing,
 * hiding and deleting geofences and their groups, opening selectors, starting notification
 * creation, and search. It is a Mosby presenter bound to GeoFenceDetailsView and also an
 * EventSink.
 */
package app.geofence.ui

import android.content.Context
import app.alert.EventSink
import mapcamera.CameraPosition2
import geofences.GeoFencesBaseFragment
import model.GeoFence2
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface GeoFenceDetailsPresenter : MvpPresenter<GeoFenceDetailsView>, EventSink {

    fun onShowGeoFenceDetails(geoFence: GeoFence2)

    fun openEditGroup(controller: GeoFencesBaseFragment<*, *, *>, groupItem: GeoFenceGroup, moveCamera: Boolean)

    fun openGroupDescription(name: String, description: String?, groupId: Long, geoFenceId: Long, visible: Boolean, newGeoFence: Boolean)

    /**
     * Callers that omit the flags get visible = true and moveCamera = true.
     */
    fun onChangeGeoFenceVisibility(geoFence: GeoFence2, visible: Boolean = true, moveCamera: Boolean = true)

    fun onDeleteGroup(groupItem: GeoFenceGroup)

    fun onDeleteGeoFence(geoFence: GeoFence2)

    fun onSelectGeoFence()

    fun onSearch(url: String)

    fun openGeoFenceSelector(controller: GeoFencesBaseFragment<*, *, *>, moveCamera: Boolean, cameraPosition: CameraPosition2?)

    fun onCreateGeoFenceNotification(context: Context, geoFence: GeoFence2)

    fun onCreateGroupNotification(context: Context, group: GeoFenceGroup)

    fun setGeoFencesUpdatesListening(isLoading: Boolean)

    fun openEditGeoFence(controller: GeoFencesBaseFragment<*, *, *>, geoFence: GeoFence2, moveCamera: Boolean, moveTrailing: Boolean = false)

    fun onChangeGroupVisibility(group: GeoFenceGroup, moveCamera: Boolean)

    /**
     * Has a body, so implementers need not override it; a postfix is handled exactly like a search
     * string.
     */
    fun setPostfix(postfix: String) = onSearch(postfix)
}
