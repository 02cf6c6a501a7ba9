package app.geofence

import go.GeoFencesController

interface DescriptionPresenter : GeoFencesController<DescriptionView> {

    fun updateGroupDescription(serviceId: Long, id: Long, newDescription: String)

    fun updateGeoFenceDescription(serviceId: Long, id: Long, newDescription: String)
}
