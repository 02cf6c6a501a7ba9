package app.geofence

import base.ScreenComponent
import dagger.Subcomponent

/**
 * Builds the presenter of the geofence edit screen.
 */
@Subcomponent
interface GeoFenceEditComponent : ScreenComponent<GeoFenceDetailsPresenter> {
    override fun presenter(): GeoFenceDetailsPresenter
}
