package geofences

import model.GeoFence2
import app.geofence.ui.GeoFencesPresenter
import mapcamera.CameraPosition2

/**
 * How the geofences screen and its pager drive one list page.
 */
interface GeoFenceListContract {

    interface Listener {

        /** Selects [item] when the next list arrives, e.g. a geofence handed back by the editor. */
        fun setSelectedGeoFence(item: GeoFence2)

        fun onBackPressed()

        fun onGeoFenceSelected(item: GeoFence2)

        /** true while the page is shown: it then loads and follows geofence updates. */
        fun onFilterChanged(isListEmpty: Boolean)

        /** Opens the creator at the map's camera position. */
        fun onSortRequested(mode: CameraPosition2?)

        fun onRefreshRequested(isAdapterEmpty: Boolean)

        /** Reports a search with the sheet-state postfix to analytics. */
        fun onPostfixChanged(postfix: String)

        fun filterGeoFences(query: String)

        fun getToolbarHost(): GeoFencesPresenter?
    }
}
