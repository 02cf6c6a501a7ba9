/*
 * Declares the group operations the geofences screen needs from its presenter: showing a group's
 * menu and creating, editing, updating and deleting groups, with name, description, visibility and
 * selected geofence ids.
 */
package app.geofence.ui

import app.geofence.ui.GeoFenceGroup as GroupItem
import android.content.Context
import app.alert.EventSink
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface GeoFencesPresenter : MvpPresenter<GeoFencesView>, EventSink {

    fun showGroupMenu(context: Context, group: GroupItem)

    fun saveGroup(name: String, description: String, visible: Boolean, selection: List<Long>)

    fun editGroup(groupId: Long?)

    fun updateGroup(group: GroupItem, name: String, description: String, visible: Boolean, selection: List<Long>)

    fun deleteGroup(groupId: Long?)
}
