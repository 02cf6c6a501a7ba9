/*
 * Saves descriptions by preparing and running one of two injected use cases with the service id,
 * item id and new text. It turns the result into a success or error callback on DescriptionView.
 */
package app.geofence

import app.usecase.CameraSettings
import app.usecase.SettingsState
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

class DescriptionPresenterImpl(
    private val updateGeoFenceDescription: CameraSettings,
    private val updateGeoFencesGroupDescription: SettingsState
) : MvpBasePresenter<DescriptionView>(), DescriptionPresenter {

    override fun updateGroupDescription(serviceId: Long, id: Long, currentDescription: String) {
        updateGeoFencesGroupDescription.prepare(serviceId, id, currentDescription).execute {
            // The first fold branch handles failure and the second handles success. Each branch
            // passes the matching view callback through dispatchToView.
            it.fold(
                { dispatchToView { it.onDescriptionUpdateError() } },
                { dispatchToView { it.onDescriptionUpdated() } }
            )
        }
    }

    override fun updateGeoFenceDescription(serviceId: Long, id: Long, currentDescription: String) {
        updateGeoFenceDescription.prepare(serviceId, id, currentDescription).execute {
            it.fold(
                { dispatchToView { it.onDescriptionUpdateError() } },
                { dispatchToView { it.onDescriptionUpdated() } }
            )
        }
    }
}
