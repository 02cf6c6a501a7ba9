/*
 * Contract for saving an edited description, with one call for a group and one for a single
 * geofence, each taking a service id and an item id.
 */
package app.geofence

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface DescriptionPresenter : MvpPresenter<DescriptionView> {

    fun updateGroupDescription(serviceId: Long, id: Long, newDescription: String)

    fun updateGeoFenceDescription(serviceId: Long, id: Long, newDescription: String)
}
