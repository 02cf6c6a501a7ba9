/*
 * Hosts the monitoring screen: a map child controller, a card child router inside a sliding panel,
 * and a cluster list pushed onto the parent router. Map, card and cluster list call back into this
 * controller, and card screens also send AlertEvent objects that controllerEventListener handles.
 * The controller then drives the map's markers, padding and mode and the presenter. Shared state
 * is the last unit list, the selected unit id and a few flags that decide whether a panel move
 * reaches the presenter. onCreateView must run before anything else, because binding and
 * monitoringMapController are lateinit.
 */
package app.monitoring

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import app.alert.AlertEvent
import app.alert.ControllerEventListener
import app.alert.dispatchEvent
import app.alert.StatusView
import app.alert.ViewStateScreen
import app.cluster.BuildBusStopResult
import app.dialogs.createFeedbackDialog
import app.dialogs.createRateDialog
import app.feedback.MailApp
import app.map.OnLocationChangeListener
import app.map.OnMapReadyListener
import app.map.OnRefreshListener
import app.map.ResultCallback
import app.map.UnitClusterFragment
import app.map.markers.MapUnitMarker
import app.navigation.toggleBottomNavigationBar
import app.root.RootController
import app.ui.binding.MonitoringBinding
import app.unitdetails.UnitDetailsController
import model.Unit
import app.utils.NameComparator
import app.views.MarginChangeListener
import app.views.dpToPx
import app.views.gone
import app.views.isLightStatusBar
import app.views.setLightStatusBar
import app.views.visible
import units.UnitItem
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout

class MonitoringContainerController : ViewStateScreen<MonitoringListView, MonitoringListPresenter, MonitoringListViewState>(),
    MonitoringListView, ResultCallback, OnLocationChangeListener, OnMapReadyListener, UnitClusterFragment.UnitSelectionListener, OnRefreshListener {

    /**
     * Opens the details card for one unit through showUnitDetails; summaryScreen defaults to
     * NO_SCREEN when the sender does not pick one.
     */
    data class ShowUnitDetails(
        val unitId: Long,
        val unitName: String,
        val unit: Unit?,
        val summaryScreen: UnitDetailsController.Companion.SummaryState = UnitDetailsController.Companion.SummaryState.NO_SCREEN
    ) : AlertEvent

    data object OnUnitDetailClosed : AlertEvent
    data class OnChangeProgressBarState(val visible: Boolean) : AlertEvent
    data class ToggleBottomNavigationBar(val visible: Boolean) : AlertEvent
    data class CreateEventMarker(val event: UnitEvent) : AlertEvent
    data class CreateSpeedingEvent(val speedingEvent: UnitEvent, val parentTripEvent: UnitEvent) : AlertEvent
    data object UnitsLoaded : AlertEvent
    /**
     * A null height restores the default 105dp closed height and the saved panel state; any other
     * value is used as the closed height in pixels.
     */
    data class UpdateSlidingUpPanel(val minClosedHeightPx: Int?) : AlertEvent
    data class UpdateSlidingUpPanelState(val state: SlidingUpLayout.State) : AlertEvent
    /**
     * detailsTab 0 puts the map in MAP_UNIT_INFO mode; every other value puts it in
     * MAP_UNIT_HISTORY mode.
     */
    data class UnitDetailsChanged(val unitId: Long, val detailsTab: Int) : AlertEvent
    /**
     * Handled by collapsing a fully opened panel and running onRefreshCompleted, which in turn
     * dispatches UnitCentered.
     */
    data object CenterOnUnit : AlertEvent
    data object UnitCentered : AlertEvent

    companion object {
        /**
         * Gap in dp added under the panel's height when the map's bottom padding is computed.
         */
        private const val DEFAULT_SPACING = 8
    }

    override fun getListener(): ControllerEventListener = controllerEventListener

    private var controllerVisible = false
    /**
     * Records whether the screen counts as visible and, when it is, calls presenter.onBackPressed.
     * If the parent router's top controller is a RootController or cannot be found, the window's
     * status bar lightness is saved the first time only, then replaced with the map's preference.
     * In every other case the saved value is put back, so the lightness in place before this
     * screen changed it is restored.
     */
    override fun setDarkModeEnabled(enable: Boolean) {
        controllerVisible = enable
        // onBackPressed is sent only when this is switched on.
        if (enable) {
            presenter.onBackPressed()
        }

        val rootController = parentController?.router?.backstack?.last()?.controller
        if (enable && (rootController == null || rootController is RootController)) {
            if (savedStatusBarLight == null) {
                savedStatusBarLight = activity?.window?.isLightStatusBar()
            }
            monitoringMapController.isStatusBarLight()?.let { light -> activity?.window?.setLightStatusBar(light) }
        } else {
            savedStatusBarLight?.let { light -> activity?.window?.setLightStatusBar(light) }
        }
    }

    override fun createPresenter(): MonitoringListPresenter = component.monitoringListPresenter()
    override fun createViewState(): MonitoringListViewState = MonitoringListViewState()

    private lateinit var binding: MonitoringBinding
    lateinit var monitoringMapController: MonitoringMapFragment
    private var cardController: MonitoringCardController? = null
    private var cardRouter: Router? = null

    /**
     * Last list passed to showUnits; markers are rebuilt from it and Unit objects are looked up in
     * it by id.
     */
    private val units = mutableListOf<Unit>()
    private var savedStatusBarLight: Boolean? = null

    /**
     * Resolved anew on each use. Throws IllegalStateException if the controller is not attached
     * to a MainActivity at that moment.
     */
    private val mainActivity: MainActivity get() = checkNotNull(activity as? MainActivity) { "Controller is not attached to activity" }

    /**
     * Holds the panel state that initPanelState and updateMinClosedHeight restore; the margin
     * listener updates it only while no details card is in the card router.
     */
    private var monitoringSettings: MonitoringCardSettingsDomain = MonitoringCardSettingsDomain()

    /**
     * Stays true until initPanelState has applied the saved state, so margin changes made during
     * the first layout never reach the presenter.
     */
    private var initialLayoutPending = true

    /**
     * Added only while the feedback dialog is open, so the keyboard check runs on each layout pass
     * during typing.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        checkKeyboardVisible(this)
    }

    private lateinit var childRouter: Router

    /**
     * Builds two child routers: the content container gets the map and the map container gets the
     * card. On a fresh start each root controller is created and tagged; after a restore it is
     * fetched by the same tag. The cast throws if a tag does not match. setPopsLastView(false)
     * keeps each root in place when back is pressed, and rebindIfNeeded reattaches restored
     * controllers to the new view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = MonitoringBinding.inflate(inflater, container, false)


        childRouter = getChildRouter(binding.contentContainer)
            .setPopsLastView(false)

        if (!childRouter.hasRootController()) {
            monitoringMapController = MonitoringMapFragment()
            childRouter.setRoot(
                RouterTransaction.with(monitoringMapController)
                    .tag("MONITORING_MAP")
            )
        } else {

            monitoringMapController =
                childRouter.getControllerWithTag("MONITORING_MAP") as MonitoringMapFragment
        }
        childRouter.rebindIfNeeded()

        // The map's listeners are set again on every new view, including for a restored map
        // controller.
        monitoringMapController.apply {
            setMarkerClickListener(this@MonitoringContainerController)
            setMapListener(this@MonitoringContainerController)
            setOnLocationChangeListener(this@MonitoringContainerController)
            setOnMapReadyListener(this@MonitoringContainerController)

        }

        cardRouter = getChildRouter(binding.mapContainer)
            .setPopsLastView(false)
        cardRouter?.let { router ->
            if (!router.hasRootController()) {
                // Create new controller
                cardController = MonitoringCardController()
                router.setRoot(
                    RouterTransaction.with(cardController!!)
                        .tag("MONITORING_CARD")
                )
            } else {
                cardController =
                    (router.getControllerWithTag("MONITORING_CARD") as MonitoringCardController)
            }
            router.rebindIfNeeded()
        }

        return binding.root
    }

    private var rateDialog: AlertDialog? = null
    private var feedbackDialog: AlertDialog? = null

    /**
     * A new dialog is built only when none exists or the last one is closed, so repeated calls
     * never stack dialogs. The three buttons report "yes", "later" or "no" through
     * presenter.onUnitSelected; "no" also opens the feedback dialog.
     */
    private fun showRateDialog() {
        if (rateDialog == null ||
            rateDialog?.isShowing == false
        ) {
            rateDialog = createRateDialog(
                activity = mainActivity,
                message = getStringOrEmpty(R.string.new_monitoring_rate_message),
                title = getStringOrEmpty(R.string.new_monitoring_rate_title),
                btnPositive = mainActivity.getString(R.string.like_it),
                btnNeutral = mainActivity.getString(R.string.ask_me_later),
                btnNegative = mainActivity.getString(R.string.do_not_like_it),
                onPositiveClick = {
                    presenter.onUnitSelected("yes")
                    presenter.onRefresh()
                },
                onNeutralClick = {
                    presenter.onUnitSelected("later")
                    presenter.onRefresh()
                },
                onNegativeClick = {
                    presenter.onUnitSelected("no")
                    showFeedbackDialog()
                })
            rateDialog?.show()

        }
    }

    /**
     * Starts the keyboard check before the dialog opens and stops it in both button handlers. The
     * text is sent to presenter.onQueryChanged only when MailApp.getApps finds at least one app;
     * presenter.onRefresh runs either way. The view cast throws if the controller has no view.
     */
    private fun showFeedbackDialog() {
        if (feedbackDialog == null ||
            feedbackDialog?.isShowing == false
        ) {
            addLayoutListener()
            feedbackDialog = createFeedbackDialog(
                activity = mainActivity,
                message = getStringOrEmpty(R.string.new_monitoring_feedback),
                parent = (view as ViewGroup),
                onPositiveClick = { messageText ->
                    val recipients = MailApp.getApps(mainActivity)
                    if (recipients.isNotEmpty()) {
                        presenter.onQueryChanged(messageText)
                    }

                    presenter.onRefresh()
                    removeLayoutListener()
                },
                onNeutralClick = {
                    presenter.onRefresh()
                    removeLayoutListener()
                })
            feedbackDialog?.show()
            // getButton is read after show(), once the dialog's buttons exist; the positive button
            // starts disabled.
            feedbackDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
                isEnabled = false
            }
        }
    }

    override fun hideLoading() {
        monitoringMapController.refreshUnitMarkers()
    }

    override fun onLocationChange(latitude: Double, longitude: Double, bearing: Int) {

    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        setDarkModeEnabled(true)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        savedStatusBarLight?.let { light -> activity?.window?.setLightStatusBar(light) }
        panelAnimating = false
    }

    /**
     * Sets the map's bottom padding to the panel's height plus the 8dp margin. It then listens for
     * panel layout changes so the padding follows the panel, reapplies the map's status bar
     * lightness if the screen is visible and on top, and only after that tells the presenter the
     * map is ready.
     */
    override fun onMapReady() {
        monitoringMapController.setMapPadding(
            MainActivity.getTopInset(),
            binding.slidingUpPanel.height + panelMarginPx
        )

        binding.slidingUpPanel.addOnLayoutChangeListener { v, newLeft, newTop, newRight, newBottom,
                                                           oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged(v, newLeft, newTop, newRight, newBottom, oldLeft, oldTop, oldRight, oldBottom)
        }

        val rootController = parentController?.router?.backstack?.last()?.controller

        if (controllerVisible && (rootController == null || rootController is RootController)) {
            monitoringMapController.isStatusBarLight()?.let { light -> activity?.window?.setLightStatusBar(light) }
        }

        presenter.onMapReady()
    }

    /**
     * Passes the flag to the top controller of the map router when it is a StatusView, and hides
     * the dialog of the card router's top controller. Only when the controller is attached and the
     * flag is true does it show the unit markers and call presenter.onBackPressed. onResumed and
     * onShownChanged always pass true.
     */
    override fun setBlockScreenEnabled(enable: Boolean) {
        if (childRouter.backstack.isNotEmpty()) {
            if (childRouter.backstack.last().controller is StatusView) {
                (childRouter.backstack.last().controller as StatusView)
                    .setBlockScreenEnabled(enable)
            }
        }

        notifyTopControllerVisible(cardRouter)

        if (activity != null && enable) {
            monitoringMapController.setUnitsVisible(true)
            presenter.onBackPressed()
        }
    }

    /**
     * Stores the settings before setupSlidingPanel, because the posted initPanelState reads
     * monitoringSettings.state.
     */
    override fun showSettings(
        settings: MonitoringCardSettingsDomain,
        tab: MonitoringCardSettingsDomain.Tab
    ) {
        monitoringSettings = settings
        setupSlidingPanel()
    }

    override fun showEmpty() {
        showRateDialog()
    }

    override fun hideDialog() {
        super<MonitoringListView>.hideDialog()
    }

    /**
     * While the map shows a unit event, the new list is stored but markers are only redrawn, not
     * rebuilt. Otherwise all unit markers are cleared and rebuilt; units for which buildUnitMarker
     * returns null get no marker. The one whose id equals selectedUnitId is built selected and
     * becomes the map's selectedMarker, which is null when no unit matches.
     */
    override fun showUnits(units: List<Unit>) {
        this.units.clear()
        this.units.addAll(units)
        if (monitoringMapController.unitEvent != null) {
            monitoringMapController.redrawMarkers()
            return
        }

        monitoringMapController.clearUnitMarkers()
        val markers = mutableListOf<MapUnitMarker>()
        for (unit in units) {

            val selected = selectedUnitId != null && unit.getId() == selectedUnitId

            val mapMarker = monitoringMapController.buildUnitMarker(unit, selected)
            if (mapMarker != null) {
                markers.add(mapMarker)
            }
        }
        monitoringMapController.setUnitMarkers(markers)
        monitoringMapController.addUnitMarkers(markers)
        val selectedMarker = markers.find { it.isSelected }
        monitoringMapController.selectedMarker = selectedMarker

        monitoringMapController.redrawMarkers()
    }

    private var selectedUnitId: Long? = null
    private var panelAnimating: Boolean = false
    /**
     * Restores the map padding and panel visibility, which onResult changes while the cluster list
     * is shown. A null id stops there; otherwise the presenter is told and the unit's details card
     * opens.
     */
    override fun unitSelected(unitId: Long?, unitName: String) {
        monitoringMapController.setMapPadding(
            MainActivity.getTopInset(),
            binding.slidingUpPanel.height + panelMarginPx
        )
        binding.slidingUpPanel.visible()
        if (unitId != null) {
            presenter.onFilterClicked()
            showUnitDetails(unitId, unitName, units.find { it.getId() == unitId })
        }
    }

    /**
     * Returns the map to a fresh state: no centered unit, no event or unit markers, no unit event,
     * events hidden. In MAP_MONITORING mode it zooms to all units; in unit info or history mode it
     * recenters on the selected marker and redraws. It ends by calling presenter.onSortClicked,
     * stopping map following and dispatching UnitCentered.
     */
    override fun onRefreshCompleted() {
        MonitoringMapFragment.setCenteredUnitId(null)

        monitoringMapController.clearEventMarkers()
        monitoringMapController.clearUnitMarkers()

        if (monitoringMapController.unitEvent != null) {
            monitoringMapController.clearUnitEvent()
        }

        monitoringMapController.setEventsVisible(false)

        if (monitoringMapController.mapState == MonitoringMapFragment.Companion.MapState.MAP_MONITORING) {
            monitoringMapController.zoomToAllUnits()
        }

        if (monitoringMapController.mapState == MonitoringMapFragment.Companion.MapState.MAP_UNIT_HISTORY
            || monitoringMapController.mapState == MonitoringMapFragment.Companion.MapState.MAP_UNIT_INFO
        ) {
            monitoringMapController.selectedMarker?.let { monitoringMapController.centerOnUnitMarker(it, false) }
            monitoringMapController.setUnitsVisible(true)
            monitoringMapController.redrawMarkers()
        }



        presenter.onSortClicked()
        monitoringMapController.setMapFollowing(false)
        activity?.let { it.dispatchEvent(UnitCentered) }
    }

    /**
     * Moves a fully opened panel one step down to Opened, not to Closed. Returns true only when it
     * did so, and false when there is no view or the panel is in any other state.
     */
    private fun collapsePanelIfFullyOpened(): Boolean {
        if (view == null) return false

        if (binding.slidingUpLayout.state == SlidingUpLayout.State.FullyOpened) {
            binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Opened)
            return true
        }

        return false
    }

    /**
     * Selection and bottom bar change first, so they hold even when the early return for a missing
     * card router skips the rest. With a container, the card router is popped to its root and a
     * new details card is pushed with fade changes, so at most one details card sits above the
     * root. Markers are then rebuilt with only the matching id selected, the map centers on it if
     * it exists, and the map enters MAP_UNIT_INFO mode.
     */
    private fun showUnitDetails(unitId: Long, unitName: String, unit: Unit?, summaryScreen: UnitDetailsController.Companion.SummaryState = UnitDetailsController.Companion.SummaryState.NO_SCREEN) {
        toggleBottomNavigationBar(false)
        selectedUnitId = unitId

        val cardRouter = cardRouter ?: return
        if (cardRouter.containerId != 0) {
            if (cardRouter.backstack.isNotEmpty()) {
                cardRouter.popToRoot()
            }
            cardRouter.pushController(
                RouterTransaction.with(UnitDetailsController(unitId = unitId, unitName = unitName, unit = unit, summaryState = summaryScreen))
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false))
            )
        }

        val markers = mutableListOf<MapUnitMarker>()
        for (unit in units) {
            val selected = unit.getId() == selectedUnitId

            val mapMarker = monitoringMapController.buildUnitMarker(unit, selected)
            if (mapMarker != null) {
                markers.add(mapMarker)
            }
        }
        monitoringMapController.setUnitMarkers(markers)
        monitoringMapController.addUnitMarkers(markers)
        val selectedMarker = markers.find { it.isSelected }
        monitoringMapController.selectedMarker = selectedMarker

        if (selectedMarker != null) {
            monitoringMapController.centerOnUnitMarker(selectedMarker, false)
        }

        monitoringMapController.setUnitsVisible(true)
        monitoringMapController.mapState = MonitoringMapFragment.Companion.MapState.MAP_UNIT_INFO
    }

    /**
     * Hides the dialog of the given router's top controller when that controller is a StatusView;
     * a null router or empty backstack does nothing.
     */
    private fun notifyTopControllerVisible(router: Router?) {
        val controller = router?.backstack?.lastOrNull()?.controller
        if (controller != null && controller is StatusView) {
            controller.hideDialog()
        }
    }

    /**
     * Single handler for every AlertEvent sent by child screens; event types with no branch are
     * ignored.
     */
    private val controllerEventListener = object : ControllerEventListener {
        override fun onEvent(controllerEvent: AlertEvent) {
            when (controllerEvent) {
                is OnChangeProgressBarState -> updateProgressBar(controllerEvent)
                is UnitsLoaded -> {
                    // After units load, the camera fits all units and stops following, so a later
                    // unit position update does not move it.
                    monitoringMapController.zoomToAllUnits()
                    monitoringMapController.setMapFollowing(false)
                }
                is ShowUnitDetails -> showUnitDetails(controllerEvent.unitId, controllerEvent.unitName, controllerEvent.unit, controllerEvent.summaryScreen)
                is ToggleBottomNavigationBar -> this@MonitoringContainerController.toggleBottomNavigationBar(controllerEvent.visible)
                is UpdateSlidingUpPanelState -> setPanelState(controllerEvent.state)
                is UpdateSlidingUpPanel -> updateMinClosedHeight(controllerEvent.minClosedHeightPx)
                is CreateEventMarker -> {
                    collapsePanelIfFullyOpened()
                    monitoringMapController.showUnitEvent(controllerEvent.event)
                }
                is CreateSpeedingEvent -> {
                    collapsePanelIfFullyOpened()
                    monitoringMapController.showSpeedingEvent(controllerEvent.speedingEvent, controllerEvent.parentTripEvent)
                }
                is OnUnitDetailClosed -> {
                    // Clearing the selection before rebuilding makes every marker come back
                    // unselected. The map leaves the unit's mode for plain monitoring.
                    selectedUnitId = null
                    monitoringMapController.resetMapState()
                    val markers = mutableListOf<MapUnitMarker>()
                    for (unit in units) {
                        val mapMarker = monitoringMapController.buildUnitMarker(unit, false)
                        if (mapMarker != null) {
                            markers.add(mapMarker)
                        }
                    }
                    monitoringMapController.setUnitsVisible(true)
                    monitoringMapController.addUnitMarkers(markers)
                    monitoringMapController.updateCamera(move = true)
                }
                is UnitDetailsChanged -> {
                    selectedUnitId = controllerEvent.unitId
                    monitoringMapController.setMapFollowing(false)
                    when (controllerEvent.detailsTab) {
                        0 -> {
                            monitoringMapController.mapState = MonitoringMapFragment.Companion.MapState.MAP_UNIT_INFO
                            monitoringMapController.unitEvent?.let {
                                monitoringMapController.removeUnitEvent(it)
                                monitoringMapController.unitEvent = null
                            }
                            monitoringMapController.setUnitsVisible(true)
                            monitoringMapController.selectedMarker?.let { monitoringMapController.centerOnUnitMarker(it, false) }
                        }
                        else -> monitoringMapController.mapState = MonitoringMapFragment.Companion.MapState.MAP_UNIT_HISTORY
                    }
                }
                is CenterOnUnit -> {
                    collapsePanelIfFullyOpened()
                    onRefreshCompleted()
                }
            }
        }
    }

    private fun updateProgressBar(e: OnChangeProgressBarState) {
        if (e.visible) binding.progressBar.visible() else binding.progressBar.gone()
    }

    private var panelOpenAllowed = true
    /**
     * Clears panelOpenAllowed, so the next margin change seen with no details card on top is
     * consumed without reaching the presenter. Both branches post setInitialState, so it runs
     * after the new closed height has been applied by a layout pass.
     */
    private fun updateMinClosedHeight(integer: Int?) {
        panelOpenAllowed = false
        panelAnimating = false
        if (integer != null) {
            binding.slidingUpLayout.setMinClosedHeight(integer)

            if (binding.slidingUpLayout.state == SlidingUpLayout.State.Closed) {
                binding.root.post {
                    binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Closed)
                }
            }
        } else {
            binding.slidingUpLayout.setMinClosedHeight(dpToPx(105f))

            binding.root.post {
                binding.slidingUpLayout.setInitialState(
                    when (monitoringSettings.state) {
                        MonitoringCardSettingsDomain.State.COLLAPSED -> SlidingUpLayout.State.Closed
                        MonitoringCardSettingsDomain.State.HALF_EXPANDED -> SlidingUpLayout.State.Opened
                        MonitoringCardSettingsDomain.State.EXPANDED -> SlidingUpLayout.State.FullyOpened
                    }
                )
            }
        }
    }

    /** Set while a state asked for by a screen (UpdateSlidingUpPanelState) is applied: not the user's move. */
    private var panelSetInCode = false
    /**
     * The flag is set and cleared around the call inside the same posted block, so only callbacks
     * made during that setInitialState call see it set.
     */
    private fun setPanelState(state: SlidingUpLayout.State) {
        panelAnimating = false
        binding.root.post {
            panelSetInCode = true
            binding.slidingUpLayout.setInitialState(
                state
            )
            panelSetInCode = false
        }
    }

    /**
     * Alpha falls linearly as the panel's top nears 200dp. Example at a density of 1: top 50 gives
     * 255 × (1 − 50/200) = 191; top 0 gives 255. At 200dp or more the shadow is hidden and its
     * alpha reset to 255.
     */
    private fun updateShadowAlpha(top: Int) {
        val maxDistance = dpToPx(200f).toFloat()
        val distance = top.toFloat()
        if (distance < maxDistance) {
            binding.shadowOnMap.visible()
            binding.shadowOnMap.background.alpha = (255 * (1 - distance / maxDistance)).toInt()
        } else {
            binding.shadowOnMap.background.alpha = 255
            binding.shadowOnMap.gone()
        }
    }

    private val panelMarginPx = dpToPx(DEFAULT_SPACING.toFloat())
    /**
     * Works only on a real change in bounds. The map's bottom padding becomes the panel's new
     * height plus the margin, the shadow follows the new top, and the map is told its padding
     * changed.
     */
    private fun onLayoutChanged(
        v: View,
        newLeft: Int,
        newTop: Int,
        newRight: Int,
        newBottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (newLeft != oldLeft || newRight != oldRight || newTop != oldTop || newBottom != oldBottom) {
            monitoringMapController.setMapPadding(
                MainActivity.getTopInset(),
                newBottom - newTop + panelMarginPx
            )
            updateShadowAlpha(newTop)
            monitoringMapController.setPaddingChanged(true)
        }
    }

    /**
     * Top padding keeps the card below the system inset plus 16dp. The open state covers 40% and
     * the closed state is 105dp tall. The initial state is posted so it is applied after the panel
     * has been laid out.
     */
    private fun setupSlidingPanel() {
        binding.monitoringCard.setPadding(0, MainActivity.getTopInset() + dpToPx(16f), 0, 0)

        binding.slidingUpLayout.setDraggableView(binding.slidingUpHeader)

        binding.slidingUpLayout.setOpenedStatePercent(0.4f)
        binding.slidingUpLayout.setMinClosedHeight(dpToPx(105f))
        binding.slidingUpLayout.setMerginChangeListener(object : MarginChangeListener {
            // A state change is saved to the settings only while no details card is in the card
            // router. When the top card is not details, each change calls
            // presenter.onSearchClicked unless updateMinClosedHeight cleared panelOpenAllowed, in
            // which case one change is skipped and the flag set again. When details is on top, the
            // first change only sets panelAnimating and later ones call the presenter. The top
            // card hears of every change, flagged as a user move only without details and outside
            // setPanelState.
            override fun onMarginChanged(marginBottom: Int, state: SlidingUpLayout.State?) {
                state?.let {
                    if (it == SlidingUpLayout.State.FullyOpened) {
                        binding.shadowOnMap.visible()
                        binding.shadowOnMap.background.alpha = 255
                    }

                    val settingsState = when (it) {
                        SlidingUpLayout.State.Closed -> MonitoringCardSettingsDomain.State.COLLAPSED
                        SlidingUpLayout.State.Opened -> MonitoringCardSettingsDomain.State.HALF_EXPANDED
                        SlidingUpLayout.State.FullyOpened -> MonitoringCardSettingsDomain.State.EXPANDED
                    }
                    if (isUnitSummaryAbsent) {
                        monitoringSettings = monitoringSettings.copy(state = settingsState)
                    }

                    if (!initialLayoutPending && !isTopUnitSummary) {
                        if (panelOpenAllowed) {
                            presenter.onSearchClicked()
                        } else {
                            panelOpenAllowed = true
                        }
                    }

                    if (!initialLayoutPending && isTopUnitSummary) {
                        if (panelAnimating) {
                            presenter.onSearchClicked()
                        }
                        panelAnimating = true
                    } else {
                        panelAnimating = false
                    }

                    (cardRouter?.backstack?.lastOrNull()?.controller as? MonitoringSlidingListener)?.onPanelStateChanged(it, isUnitSummaryAbsent && !panelSetInCode)
                }
            }
        })

        binding.root.post { initPanelState() }
    }

    /**
     * Maps the saved settings state onto the panel state, then clears initialLayoutPending so
     * later margin changes count as real ones.
     */
    private fun initPanelState() {
        val initialState = when (monitoringSettings.state) {
            MonitoringCardSettingsDomain.State.COLLAPSED -> SlidingUpLayout.State.Closed
            MonitoringCardSettingsDomain.State.HALF_EXPANDED -> SlidingUpLayout.State.Opened
            MonitoringCardSettingsDomain.State.EXPANDED -> SlidingUpLayout.State.FullyOpened
        }
        binding.slidingUpLayout.setInitialState(initialState)
        initialLayoutPending = false
    }

    private fun removeLayoutListener() {
        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    private fun addLayoutListener() {
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Does nothing without a view. A cluster result hides the panel, centers on its first marker
     * and pushes a name-sorted list of its units on the parent router. A tapped marker opens that
     * unit's details.
     */
    override fun onResult(result: Any?) {
        view ?: return

        if (result is BuildBusStopResult) {
            val units = mutableListOf<UnitItem>()
            result.markers.forEach {
                units.add(UnitItem(it.unitId.toLong(), it.unitName, it.icon))

            }
            val markers = result.markers


            // Example: map height 1600, 70dp as 210 and item height 168 give (1600 − 210) / 168 ≈
            // 8.27 rows. With 3 markers the list needs 168 × 5.27 ≈ 885 less, so the padding is
            // 1600 − 885 = 715. With 9 or more markers it stays 1600.
            val markerSize = resources!!.getDimension(R.dimen.default_list_item_height)
            val mapHeight = view!!.height - resources!!.getDimension(R.dimen.min_visible_map_height).toInt()
            val currentMapSize = (mapHeight - dpToPx(70f)) / markerSize
            val allListSize = markerSize * (currentMapSize - markers.size)

            // Shrink the map area when the cluster list needs less room than it has
            val mapSize = if (currentMapSize > markers.size) mapHeight - allListSize.toInt() else mapHeight
            monitoringMapController.setMapPadding(MainActivity.getTopInset(), mapSize)

            binding.slidingUpPanel.gone()

            monitoringMapController.centerOnUnitMarker(result.markers[0], false)

            presenter.onMapToggled()
            getRouter().pushController(
                RouterTransaction.with(
                    UnitClusterFragment(
                        units.sortedWith { unit1, unit2 -> compareByName(unit1, unit2) }.toTypedArray(),
                        this@MonitoringContainerController
                    )
                ).pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true))
            )
        } else if (result is MapUnitMarker) {
            presenter.onFilterClicked()
            showUnitDetails(result.unitId, result.unitName, units.find { it.getId() == result.unitId })
        }
    }

    private fun compareByName(unit1: UnitItem, unit2: UnitItem): Int {
        return NameComparator().compare(unit1.name, unit2.name)
    }

    /**
     * Example: a root view 2000 tall with a visible frame of 1200 gives 800, above 500, so the
     * keyboard counts as shown; a gap of 100 does not.
     */
    private fun checkKeyboardVisible(x: MonitoringContainerController) {
        val rect = Rect()
        x.binding.root.getWindowVisibleDisplayFrame(rect)
        val heightDiff = x.binding.root.rootView.height - rect.height()

        // The keyboard counts as shown when it covers more than a quarter of the root view
        RootController.setKeyboardVisible(heightDiff.toDouble() > 0.25 * x.binding.root.rootView.height)
    }

    override fun onResumed() {
        setBlockScreenEnabled(true)
    }

    override fun onShownChanged(hidden: Boolean) {
        setBlockScreenEnabled(true)
    }

    /**
     * True when no details card is anywhere in the card router, or when there is no card router.
     */
    private val isUnitSummaryAbsent
    get() = cardRouter?.backstack?.firstOrNull { it.controller is UnitDetailsController } == null

    /**
     * True only when the card router's top controller is a details card.
     */
    private val isTopUnitSummary
        get() = cardRouter?.backstack?.lastOrNull()?.controller is UnitDetailsController


}
