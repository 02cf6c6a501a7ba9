package geofences

import app.geofence.ui.GeoFenceListFragment
import mapcamera.CameraPosition2
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter

/**
 * The two pages of the geofences screen: 0 lists geofences, 1 lists groups. Each page is a
 * [GeoFenceListFragment] whose target is the screen.
 */
class GeoFencesPagerAdapter(private val host: GeoFencesFragment) : RouterPagerAdapter(host) {

    private var selectedPage = 0
    private var loading = false
    private val queries = arrayOf("", "")

    /** The page shown first. */
    fun setup(page: Int) {
        selectedPage = page
    }

    override fun configureRouter(router: Router, position: Int) {
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(GeoFenceListFragment(host)).tag(PAGE_TAG))
        }
        // A page created while the screen is loading reloads its selection with the next list.
        if (loading) page(position)?.onRefreshRequested(true)
    }

    override fun getCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence? =
        host.resources?.getString(if (position == 0) R.string.geofences else R.string.geofence_groups)

    fun setLoading(isLoading: Boolean) {
        loading = isLoading
        if (isLoading) {
            for (position in 0 until count) page(position)?.onRefreshRequested(true)
        }
    }

    /** The shown page loads and follows geofence updates; the other one stops following them. */
    fun selectPage(position: Int) {
        selectedPage = position
        for (page in 0 until count) {
            page(page)?.onFilterChanged(page == position)
        }
    }

    /**
     * A query is passed on only when it changes: the search field, made anew with the screen's
     * view, gives its text again, and filtering a page still loading would leave it empty.
     */
    fun search(query: String, position: Int) {
        if (queries[position] == query) return
        queries[position] = query
        page(position)?.filterGeoFences(query)
    }

    fun trackTab(position: Int, postfix: String) {
        page(position)?.onPostfixChanged(postfix)
    }

    fun updateCamera(position: Int, cameraPosition: CameraPosition2?) {
        page(position)?.onSortRequested(cameraPosition)
    }

    private fun page(position: Int): GeoFenceListContract.Listener? =
        getRouter(position)?.getControllerWithTag(PAGE_TAG) as? GeoFenceListContract.Listener

    companion object {
        private const val PAGE_TAG = "GeoFenceListPage"
    }
}
