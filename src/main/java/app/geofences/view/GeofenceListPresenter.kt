/*
 * Presenter contract for the geofence list, also an EventSink, bound to GeofenceListView through
 * Mosby's MvpPresenter.
 */
package app.geofences.view

import app.alert.EventSink
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface GeofenceListPresenter : EventSink, MvpPresenter<GeofenceListView> {

    fun updateGeofences(geofenceItems: List<GeofenceItem>)

    fun setGeofenceChecked(geofenceItem: GeofenceItem, checked: Boolean)

    fun refreshList()
}
