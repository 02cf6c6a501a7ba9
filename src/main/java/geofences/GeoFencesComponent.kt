package geofences

import app.geofence.ui.GeoFencesPresenter
import app.geofence.ui.GeoFencesPresenter2
import dagger.Subcomponent

/**
 * Presenters of the geofences screen's pages.
 */
@Subcomponent
interface GeoFencesComponent {

    fun geoFenceListPresenter(): GeoFencesPresenter2

    /** The group editor's presenter. */
    fun getToolbarHost(): GeoFencesPresenter
}
