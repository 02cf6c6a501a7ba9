package app.geofences.view

import app.alert.EventSink
import go.GeoFencesController

interface GeofenceListPresenter : EventSink, GeoFencesController<GeofenceListView> {

    fun updateGeofences(geofenceItems: List<GeofenceItem>)

    /**
     * The caller supplies the new checked state for the item explicitly.
     */
    fun setGeofenceChecked(geofenceItem: GeofenceItem, checked: Boolean)

    fun refreshList()
}
