/*
 * Shows geofences and geofence groups in two ViewPager tabs inside a sliding bottom sheet, above a
 * map held by a child router. The presenter pushes loaded lists, selections and details into this
 * view. The view switches between the list and an empty message, sets the search hint and progress
 * bar, and zooms the map to a geofence's bounds or to the combined bounds of a group's visible
 * geofences. The selection fields and the flags selectedTab, mapInteractive and fitPending link
 * the listeners: camera moves set fitPending, explicit zooms clear it, and bottom-sheet margin
 * changes re-zoom to the current selection while it is false. onCreateView must run first, because
 * it inflates the binding that nearly every other method reads.
 */
package geofences

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.geofence.events.GeoFenceEvent
import model.GeoFence2
import app.geofence.status.CreateStatus
import app.geofence.ui.GeoFenceGroup
import app.views.MarginChangeListener
import app.support.MeasureFormatter
import app.support.gone
import app.support.hide
import app.support.setClickListener
import app.support.setVisibility
import app.support.show
import app.ui.UnitInfoView
import app.ui.binding.GeoFencesBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import app.alert.AlertEvent
import com.jalberix.wialon.presentation.BaseMvpView
import app.alert.BaseScreen
import app.alert.Navigator
import app.alert.ControllerEventListener
import app.map.BaseMapController
import app.map.OnCameraChangeListener
import app.map.OnMapReadyListener
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import kotlin.math.max
import kotlin.math.min

class GeoFencesFragment internal constructor() : BaseScreen<GeoFencesView, GeoFencesPresenter>(), GeoFencesView, OnMapReadyListener, GeoFencesListener {
	/**
	 * Assigned only in showGeoFenceDetails. zoomToGeoFence shows it again when the zoomed item's
	 * resourceId and id match, and returning to tab 0 shows the area card again while it is set.
	 */
	var selectedGeoFence: GeoFenceDetails? = null
		private set
	private lateinit var binding: GeoFencesBinding
	private var pagerAdapter: GeoFencesPagerAdapter? = null
	/**
	 * Each selection handler keeps at most one of selectedGroupItem, selectedGeoFenceItem and
	 * selectedGroup non-null. The margin listener re-zooms to whichever one is set.
	 */
	private var selectedGroupItem: GeoFence2? = null
	private var selectedGeoFenceItem: GeoFence2? = null
	/**
	 * An empty map means no resource allows creation, so the create button is hidden.
	 */
	private var resourcesWithAccess: Map<Long, Boolean> = LinkedHashMap()
	private var selectedGroup: GeoFenceGroup? = null
	/**
	 * When true, the next selectTab call replays notifyChildrenLoading(true) once and then clears
	 * the flag.
	 */
	private var showListPending: Boolean = false
	/**
	 * While false, the next page change only sets it to true and skips the switch event. selectTab
	 * sets it to true only for tab 0.
	 */
	private var firstTabSelected: Boolean = false
	private var initialLoad: Boolean = true
	/**
	 * False while children are loading. Bottom-sheet layout and margin listeners adjust map
	 * padding only while it is false.
	 */
	private var mapInteractive: Boolean = true
	private lateinit var unitMapController: BaseMapController
	/**
	 * Set by camera moves and onAttach, cleared by both zoom methods. While true, margin changes
	 * do not re-fit the selection.
	 */
	private var fitPending: Boolean = false

	// 0 is the geofences tab, 1 is the groups tab
	var selectedTab: Int = 0

	/**
	 * Any tab other than 0 shows the map and sheet. Tab 0 shows the empty text instead.
	 */
	override fun showEmptyState(tab: Int) {
		if (tab != 0) {
			binding.slidingUpLayout.show()
			binding.mapContainer.show()
			binding.noGeofencesFoundTextView.hide()
		} else {
			binding.slidingUpLayout.hide()
			binding.mapContainer.hide()
			binding.noGeofencesFoundTextView.show()
		}
	}

	/**
	 * Without a view there is no binding, so it returns before touching the pager.
	 */
	override fun selectTab(tab: Int) {
		if (view == null) {
			return
		}
		firstTabSelected = (tab == 0)
		binding.viewPager.setCurrentItem(tab)
		if (tab == 0) {
			presenter.setMapInteractive(false)
		}
		if (showListPending) {
			notifyChildrenLoading(true)
			showListPending = false
		}
	}

	/**
	 * The adapter gets the flag even without a view. With a view, loading forwards to the top
	 * controller of the map's child router when it is a BaseMvpView, and it marks the map
	 * non-interactive. Not loading marks it interactive.
	 */
	override fun notifyChildrenLoading(isLoading: Boolean) {
		pagerAdapter?.setLoading(isLoading)
		if (view != null) {
			var enable = true
			if (isLoading) {
				val router = getChildRouter(binding.mapContainer)
				if (!router.backstack.isEmpty()) {
					if (router.backstack.last().controller is BaseMvpView) {
						(router.backstack.last().controller as BaseMvpView).notifyChildrenLoading(isLoading)
					}
				}
				enable = false
			}
			mapInteractive = enable
		}
	}

	override fun getNavigatorInfo(): Navigator? {
		return component.navigationHandler()
	}

	override fun getListener(): ControllerEventListener {
		return controllerListener
	}

	/**
	 * Passing false does nothing. It does not stop a refresh already started.
	 */
	override fun setRefreshEnabled(enabled: Boolean) {
		if (enabled) {
			presenter.refresh()
		}
	}

	override fun onRestoreViewState(view: View, savedViewState: Bundle) {
		super.onRestoreViewState(view, savedViewState)
		presenter.load()
	}

	/**
	 * Builds the search hint for [number] items, or returns null when there is no activity.
	 */
	private fun buildSearchHint(number: Int, isGroup: Boolean = false): String? {
		var hint: String? = null
		if (activity != null) {
			hint = String.format(
				if (isGroup)
					activity!!.resources.getString(R.string.search_among_number_of_groups)
				else
					activity!!.resources.getString(R.string.search_among_geo_fences), number)
			// With a zero count, every '0' character is removed from the formatted text, so no
			// number shows. For 12 the text keeps "12" unchanged.
			hint = if (number == 0) hint!!.replace("0", "") else hint
		}
		return hint
	}

	/**
	 * Ignored while the groups tab is selected. An empty list hides the map and sheet, shows the
	 * empty text and hides the details card. Progress is turned off in both cases.
	 */
	override fun onGeoFencesLoaded(geoFences: List<GeoFence2>) {
		if (selectedTab == 1) {
			return
		}
		if (view == null) {
			return
		}
		//set search hint
		val count = geoFences.size
		binding.searchView.setHint(buildSearchHint(count) ?: "")
		if (!geoFences.isEmpty()) {
			binding.noGeofencesFoundTextView.hide()
			binding.slidingUpLayout.show()
			binding.mapContainer.show()
		} else {
			binding.slidingUpLayout.hide()
			binding.mapContainer.hide()
			binding.noGeofencesFoundTextView.show()
			hideDetailsCard()
		}
		setProgressVisible(false)
	}

	/**
	 * Mirrors onGeoFencesLoaded for groups, and is ignored while the geofences tab is selected.
	 */
	override fun onGroupsLoaded(geoFences: List<GeoFenceGroup>) {
		if (selectedTab == 0) {
			return
		}
		if (view == null) {
			return
		}
		//set search hint
		val count = geoFences.size
		binding.searchView.setHint(buildSearchHint(count, true /*show groups hint*/) ?: "")
		if (!geoFences.isEmpty()) {
			binding.noGeofencesFoundTextView.hide()
			binding.slidingUpLayout.show()
			binding.mapContainer.show()
		} else {
			binding.slidingUpLayout.hide()
			binding.mapContainer.hide()
			binding.noGeofencesFoundTextView.show()
			hideDetailsCard()
		}
		setProgressVisible(false)
	}

	override fun hideProgress() {
		setProgressVisible(false)
	}

	/**
	 * Merges the bounds of visible geofences that have all four bounds. For example, (0,0)-(2,1)
	 * and (1,-1)-(3,0.5) give (0,-1)-(3,1). If no geofence qualifies, the map does not move, but
	 * fitPending is still cleared.
	 */
	override fun zoomToGroups(item: GeoFenceGroup) {
		clearSelection()
		fitPending = false
		var minX: Double? = null
		var minY: Double? = null
		var maxX: Double? = null
		var maxY: Double? = null
		for (geoFence in item.geoFences.filter { it.isVisible }) {
			val itemMinX = geoFence.minX
			val itemMinY = geoFence.minY
			val itemMaxX = geoFence.maxX
			val itemMaxY = geoFence.maxY
			if (itemMinX != null && itemMinY != null && itemMaxX != null && itemMaxY != null) {
				minX = minX?.let { min(it, itemMinX) } ?: itemMinX
				minY = minY?.let { min(it, itemMinY) } ?: itemMinY
				maxX = maxX?.let { max(it, itemMaxX) } ?: itemMaxX
				maxY = maxY?.let { max(it, itemMaxY) } ?: itemMaxY
			}
		}
		if (minX != null && minY != null && maxX != null && maxY != null)
			unitMapController.zoomToBounds(minX, minY, maxX, maxY, resources!!.getDimension(R.dimen.geofences_circle_padding).toInt())
	}

	/**
	 * The selection is stored even without a view. Tab 0 stores it as a geofence item, and tab 1
	 * stores it as an item inside a group.
	 */
	override fun onGeoFenceSelected(item: GeoFence2) {
		if (selectedTab == 0) {
			selectedGeoFenceItem = item
			selectedGroup = null
			selectedGroupItem = null
		} else {
			selectedGroupItem = item
			selectedGeoFenceItem = null
			selectedGroup = null
		}
		if (view == null) {
			return
		}
		binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Opened)
		if (item.isVisible) {
			// The zoom is posted 100 ms later and is skipped for items that are not visible.
			view?.postDelayed({ zoomToGeoFence(item) }, 100)
		}
	}

	/**
	 * Zooms only when all four bounds are present. It then shows the cached details again if they
	 * belong to this item.
	 */
	override fun zoomToGeoFence(item: GeoFence2) {
		fitPending = false
		clearSelection()
		val minX = item.minX
		val minY = item.minY
		val maxX = item.maxX
		val maxY = item.maxY
		if (minX != null && minY != null && maxX != null && maxY != null)
			unitMapController.zoomToBounds(minX, minY, maxX, maxY, resources!!.getDimension(R.dimen.geofences_circle_padding).toInt())

		if (selectedGeoFence != null && item.resourceId == selectedGeoFence!!.resourceId && item.id == selectedGeoFence!!.geoFenceId) {
			showGeoFenceDetails(selectedGeoFence!!)
		}
	}

	override fun onGeoFenceDeselected(item: GeoFence2) {
		hideDetailsCard()
		selectedGeoFenceItem = null
	}

	/**
	 * Clears any single-item selection and hides the card. Only expanded groups trigger the
	 * delayed zoom.
	 */
	override fun onGroupSelected(item: GeoFenceGroup) {
		if (view == null) {
			return
		}
		hideDetailsCard()
		selectedGeoFenceItem = null
		selectedGroupItem = null
		selectedGroup = item
		binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Opened)
		if (item.isExpanded) {
			view?.postDelayed({ zoomToGroups(item) }, 100)
		}
	}

	override fun showNoResults() {
		if (view == null) {
			return
		}
		setProgressVisible(false)
		val count = 0
		// A zero count strips the number from the hint. It always uses the geofences hint,
		// whichever tab is shown.
		binding.searchView.setHint(buildSearchHint(count) ?: "")
		binding.slidingUpLayout.hide()
		binding.mapContainer.hide()
		binding.noGeofencesFoundTextView.show()
	}

	override fun showProgress() {
		setProgressVisible(true)
	}

	private fun setupMapController() {
		// setPopsLastView(false) keeps the map root in the router. On recreation the existing root
		// is reused by its tag instead of creating another.
		val router = getChildRouter(binding.mapContainer).setPopsLastView(false)
		if (!router.hasRootController()) {
			router.setRoot(RouterTransaction.with(BaseMapController(false, true))
				.tag("GeoFencesMapController"))
		}
		unitMapController = router.getControllerWithTag("GeoFencesMapController") as BaseMapController
		router.rebindIfNeeded()
		unitMapController.setTrackingEnabled(true)
		unitMapController.setMapReadyCallback(this)
		unitMapController.setCameraMoveListener(object : OnCameraChangeListener {
			override fun onCameraChanged(latitude: Double, longitude: Double, zoom: Float, tilt: Float) {
				// Any camera change, including one caused by zoomToBounds, stops margin changes
				// from re-fitting until the next explicit zoom.
				fitPending = true
			}
		})
	}

	private fun setupSlidingPanel() {
		// When the sheet's bounds change, the bottom padding becomes the sheet height, for example
		// bottom 900 minus top 400 gives 500.
		binding.bottomSheet.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
			if (oldBottom != bottom || oldTop != top || oldLeft != left || oldRight != right) {
				if (binding.mapContainer.layoutParams != null && !mapInteractive) {
					setMapPadding(areaContainerHeight, bottom - top)
				}
			}
		}
		binding.slidingUpLayout.setMerginChangeListener(object : MarginChangeListener {
			override fun onMarginChanged(position: Int, state: SlidingUpLayout.State?) {
				if (state == null) return
				if (binding.mapContainer.layoutParams != null && !mapInteractive) {
					val topPadding = areaContainerHeight
					// The bottom padding is the sheet's bottom minus the new margin position, so
					// the map area shrinks as the sheet rises.
					setMapPadding(topPadding, binding.bottomSheet.bottom - position)
					if (!fitPending) {
						selectedGeoFenceItem?.let { zoomToGeoFence(it) }
						selectedGroup?.let { zoomToGroups(it) }
						selectedGroupItem?.let { zoomToGeoFence(it) }
					}
				}
			}
		})
		// The Opened state covers half of the layout. The layout starts FullyOpened.
		binding.slidingUpLayout.setOpenedStatePercent(0.5f)
		binding.slidingUpLayout.setScrollTarget(binding.scrollView)
		binding.slidingUpLayout.setUnusedState(SlidingUpLayout.State.Closed)
		binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.FullyOpened)
	}

	private fun setupViewPager() {
		// The adapter is built once and kept across view recreations. Only the first build calls
		// setup(0).
		if (pagerAdapter == null) {
			pagerAdapter = GeoFencesPagerAdapter(this)
			pagerAdapter!!.setup(0)
		}
		binding.viewPager.adapter = pagerAdapter
		binding.viewPager.setEnableRestoreState(false)
		binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

			}

			// The groups tab drops the geofence selection and hides the card. The geofences tab
			// drops group selections and shows the card again if details exist. The map is
			// interactive only on the groups tab.
			override fun onPageSelected(position: Int) {
				selectedTab = position
				if (selectedTab == 1) {
					selectedGeoFenceItem = null
					hideDetailsCard()
				} else {
					selectedGroup = null
					selectedGroupItem = null
					if (selectedGeoFence != null) binding.areaContainer.show()
				}
				presenter.setMapInteractive(selectedTab == 1)
				binding.searchView.clearSearchFocus()
				binding.getRoot().postDelayed({ pagerAdapter?.selectPage(position) }, 100)
				binding.viewPager.adapter?.notifyDataSetChanged()
				if (firstTabSelected) {
					presenter.logEvent("switch_geofences_view")
				} else {
					firstTabSelected = true
				}
			}

			override fun onPageScrollStateChanged(state: Int) {

			}
		})
		binding.tabLayout.setupWithViewPager(binding.viewPager)
	}

	private fun setMapPadding(top: Int, bottom: Int) {
		// Left and right padding are always zero.
		unitMapController.setPadding(0, top, 0, bottom)
	}

	/**
	 * Without the card, the top padding is 0 and the bottom padding equals the sheet height.
	 */
	override fun hideDetailsCard() {
		if (view == null) {
			return
		}
		binding.areaContainer.hide()
		setMapPadding(0, binding.bottomSheet.bottom - binding.bottomSheet.top)
	}

	/**
	 * The access map is cleared even without a view, so a later check sees no rights.
	 */
	override fun hideCreateButton() {
		resourcesWithAccess = emptyMap()
		if (view == null) {
			return
		}
		binding.createGeofenceButton.gone()
	}

	override fun setResourcesWithAccess(resourcesWithAccess: Map<Long, Boolean>) {
		this.resourcesWithAccess = resourcesWithAccess
		if (view == null) {
			return
		}
		// The button is shown only on tab 0, then hidden again below if no resource has access.
		if (selectedTab == 0) {
			binding.createGeofenceButton.show()
		}
		if (resourcesWithAccess.isEmpty()) {
			hideCreateButton()
		}
	}

	/**
	 * Area and perimeter are formatted in the geofence's own measure units and styled in two text
	 * styles. The top map padding then makes room for the area card.
	 */
	override fun showGeoFenceDetails(geoFence: GeoFenceDetails) {
		if (view == null) {
			return
		}
		selectedGeoFence = geoFence
		binding.areaContainer.show()
		val context = view!!.context
		val areaText = MeasureFormatter.applyStyles(context,
			MeasureFormatter.formatArea(geoFence.area, geoFence.measure, activity!!),
			R.style.Subheading2OnPrimary, R.style.Caption2OnPrimary)
		binding.areaTextView.text = areaText
		val areaPerimetr = MeasureFormatter.applyStyles(context,
			MeasureFormatter.formatPerimeter(geoFence.perimeter, geoFence.measure, activity!!),
			R.style.Subheading2OnPrimary, R.style.Caption2OnPrimary)
		binding.perimeterTextView.text = areaPerimetr
		setMapPadding(areaContainerHeight, binding.bottomSheet.bottom - binding.bottomSheet.top)
	}

	/**
	 * Nonzero only while a single geofence or a group item is selected. A whole-group selection,
	 * or missing resources, gives 0.
	 */
	private val areaContainerHeight: Int
		get() = if (selectedGeoFenceItem != null || selectedGroupItem != null) resources?.getDimension(R.dimen.geofences_area_container_height)?.toInt() ?: 0 else 0

	/**
	 * Passes the current camera position to the page of the selected tab. The create button calls
	 * this.
	 */
	private fun updateAdapterCamera() {
		binding.searchView.clearSearchFocus()
		val position = binding.tabLayout.selectedTabPosition
		pagerAdapter?.updateCamera(position, unitMapController.getCameraPosition())
	}

	/**
	 * Tells the presenter whether the list tab is active. The current page is selected again 100
	 * ms later so it can use the ready map.
	 */
	override fun onMapReady() {
		unitMapController.setTrafficLayer(true)
		unitMapController.setButtonsVisible(true)
		presenter.setShowList(selectedTab == 1)
		view?.postDelayed({ pagerAdapter?.selectPage(selectedTab) }, 100)
	}

	/**
	 * The progress bar and the pager are always shown in opposite states.
	 */
	fun setProgressVisible(show: Boolean) {
		if (view == null) {
			return
		}
		setVisibility(show, binding.progressBar)
		setVisibility(!show, binding.viewPager)
	}

	override fun bindDefaults() {
		super.bindDefaults()
	}

	/**
	 * Setting fitPending here stops margin changes from auto-zooming until an explicit zoom.
	 */
	override fun onAttach(view: View) {
		super.onAttach(view)
		presenter.load()
		setRefreshEnabled(true)
		fitPending = true
	}

	override fun clearSelection() {
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
		// The binding must be inflated before the setups. hideDetailsCard at the end needs the map
		// controller set up by setupMapController.
		binding = GeoFencesBinding.inflate(inflater, container, false)
		setupMapController()
		setupViewPager()
		setupSlidingPanel()

		binding.createGeofenceButton.setClickListener { updateAdapterCamera() }
		binding.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
			override fun onQueryChanged(query: String) {
				val position = binding.tabLayout.selectedTabPosition
				pagerAdapter?.search(query, position)
			}
		})
		binding.searchView.setOnSearchFocusChangeListener { view, isFocused ->
			val position = binding.tabLayout.selectedTabPosition
			// The tracked suffix is "_t" when the sheet is fully opened and "_c" otherwise.
			// Tracking happens only on gaining focus.
			val bottomSheetState = if (binding.slidingUpLayout.state == SlidingUpLayout.State.FullyOpened) "_t" else "_c"
			if (isFocused) {
				pagerAdapter?.trackTab(position, bottomSheetState)
			}
		}
		binding.root.viewTreeObserver.addOnGlobalLayoutListener {
			// The global layout listener fires on every layout pass. initialLoad limits the
			// loading notice to the first pass of this instance.
			if (initialLoad) {
				notifyChildrenLoading(true)
				initialLoad = false
			}
		}
		hideDetailsCard()
		return binding.getRoot()
	}

	override fun resetMapView() {
		unitMapController.reloadSession()
		// After the session reloads, the current page is selected again 100 ms later.
		view?.postDelayed({ pagerAdapter?.selectPage(selectedTab) }, 100)
	}

	private val controllerListener: ControllerEventListener = object : ControllerEventListener {
		override fun onEvent(controllerEvent: AlertEvent) {
			// Only a successful create event shows the success snackbar. Other events are ignored.
			if (controllerEvent is GeoFenceEvent.Created && controllerEvent.status == CreateStatus.SUCCESS) {
				UnitInfoView.showSnackbar(binding.getRoot(), getStringOrEmpty(R.string.successfully_created), R.color.background_success)
			}
		}
	}

	override fun createPresenter(): GeoFencesPresenter = component.geoFencesMapPresenter()

	companion object
}
