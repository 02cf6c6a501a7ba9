/*
 * Runs a track-playback screen that pairs a child map controller with Compose panels driven by
 * TrackViewModel, and switches among four ScreenMode values. onCreateView injects dependencies,
 * sends the Init event and sets up every Compose surface. onAttach then calls
 * setBlockScreenEnabled, which creates or reuses the map controller. Its onMapReady callback
 * starts the unit, track, position and event observers that draw on the map. User actions go
 * through setMode, which fades views, rewrites the toolbar and resets map padding, with
 * currentMode, previousMode, trackBounds, highlightedTrack and mapFollowing shared across these
 * paths. trackMapController is lateinit, so anything that touches it before
 * setupTrackMapController has run throws.
 */
package trackplayer

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.inject.Inject
import kotlin.math.roundToInt
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import app.events.EventType as AppEventType
import app.events.EventSubscriber
import cluster.EventCluster
import databinding.TrackPlayerBinding
import theme.AppTheme
import theme.AppTheme as TrackPlayerTheme
import events.AllEventsScreen
import events.EventInfo
import eventviews.eventTypeString
import mappers.domainToPosition
import mappers.toUnitPosition
import app.map.markers.GeoPoint
import app.map.markers.GeoRect
import app.map.markers.MapEvent
import app.map.markers.MapUnitMarker
import app.map.BaseMapController
import app.map.MapListener
import app.map.OnFinishedCallback
import app.map.OnLocationChangeListener
import app.map.OnMapReadyListener
import app.map.ResultCallback
import app.alert.AlertEvent
import app.alert.ControllerEventListener
import app.alert.Navigator
import app.alert.StatusView
import onboarding.OnboardingController
import app.reports.ReportSettings
import app.track.model.TimeRange
import unitparameters.TrackPlayerBottomSheetUnitParameter
import model.Unit
import app.debounce.lastClickTime
import app.views.MarginChangeListener
import app.ui.common.px as dp
import app.ui.common.hide
import app.ui.common.show

/**
 * Both arguments are optional. The Init event is sent only when both are present. Without a
 * timeRange, onMapReady starts no observers and the toolbar keeps no time title.
 */
class TrackPlayerController(
    private val timeRange: TimeRange? = null,
    private val cardConfiguration: TrackCardConfigurationDomain? = null
) : Controller(), OnMapReadyListener, ResultCallback,
    OnFinishedCallback, StatusView {

    /**
     * These injected fields are filled by mainComponent.inject at the top of onCreateView. Reading
     * any of them earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var appNavigator: Navigator

    @Inject
    lateinit var analyticsPostEvent: AnalyticsPostEventUseCase

    @Inject
    lateinit var analyticsTrackScreen: AnalyticsTrackScreen

    @Inject
    lateinit var subscriber: EventSubscriber

    @Inject
    lateinit var viewModel: TrackViewModel

    /**
     * Throws if the controller is not attached to a MainActivity. Each read takes the current
     * activity; the component is read in onCreateView.
     */
    val mainComponent get() = mainActivity.appComponent
    /**
     * A missing activity or one that is not a MainActivity fails the safe cast, so checkNotNull
     * throws IllegalStateException with this message.
     */
    private val mainActivity
        get() = checkNotNull(activity as? MainActivity) { "Controller is not attached to activity" }
    /**
     * Registered on the activity's sharedState in onAttach and removed in onDetach. When
     * onboarding is closed, completed or skipped, it sets skipNextMapEvent, so the
     * setBlockScreenEnabled call made by the attach that follows returns without touching the map
     * controller.
     */
    private val activityListener: ControllerEventListener = object : ControllerEventListener {
        override fun onEvent(controllerEvent: AlertEvent) {
            if (controllerEvent is OnboardingController.Closed || controllerEvent is OnboardingController.Completed || controllerEvent is OnboardingController.Skipped) {
                skipNextMapEvent = true
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView. Most helpers dereference it with !!,
     * so calling them while no view exists throws.
     */
    private var binding: TrackPlayerBinding? = null
    /**
     * Filled by observeUnit in onMapReady. drawTracks and the position observer do nothing while
     * it is null.
     */
    private var unit: Unit? = null
    private lateinit var trackMapController: BaseMapController
    /**
     * A one-shot flag: setBlockScreenEnabled clears it on the first call that sees it set.
     */
    private var skipNextMapEvent: Boolean = false
    /**
     * Built from the corners of the loaded track. The map is fitted to it when the track arrives,
     * when the center button is tapped, when the panel is expanded and when returning to the
     * player.
     */
    var trackBounds: GeoRect? = null
    /**
     * The most recently built unit marker. Each accepted position update replaces it, and
     * following or a collapsed panel re-centers on it.
     */
    var highlightedTrack: MapUnitMarker? = null
    /**
     * Becomes true in onResult and false in onFinished and showCenterOnTrack. While it is true,
     * every accepted position update re-centers the map on the new marker.
     */
    var mapFollowing: Boolean = false
    /**
     * Timestamp of the last accepted showEventOnMap call, used to drop repeats that arrive within
     * 1000 ms.
     */
    private var lastEventSelectTime: Long = 0

    /**
     * fadeOut and fadeIn are single shared instances started on every view of a mode.
     * setupModeAnimation installs a new end listener on fadeOut before each switch.
     */
    private val fadeOut = AlphaAnimation(1.0f, 0.0f).apply {
        interpolator = AccelerateInterpolator()
        duration = 500
    }
    private val fadeIn = AlphaAnimation(0.0f, 1.0f).apply {
        interpolator = AccelerateInterpolator()
        duration = 500
    }

    /**
     * previousMode lets returnToTrackPlayer go back from EVENT to ALL_EVENTS when the event was
     * opened from the list rather than from the player.
     */
    private var currentMode = ScreenMode.TRACK_PLAYER
    private var previousMode = ScreenMode.TRACK_PLAYER

    private var sessionRestoreToken = ""
    /**
     * The full set of event markers for the track. onEventBackClick restores it after a single
     * event was shown on its own.
     */
    var trackEvents: List<MapEvent> = emptyList()

    /**
     * Injection must run before anything reads viewModel, analyticsPostEvent or subscriber further
     * down in this method.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        mainComponent.inject(this)
        binding = TrackPlayerBinding.inflate(inflater, container, false)

        timeRange?.let { map ->
            cardConfiguration?.let { configuration ->
                viewModel.handleUiEvent(TrackPlayerUiEvent.Init(map, configuration))
            }
        }

        setupTrackToolbar()

        // The main player surface. Its callbacks switch modes, open the report settings or start
        // onboarding, and most of them also post an analytics event.
        binding!!.trackPlayer.setContent {
            TrackPlayerTheme {
                Column(modifier = Modifier.background(AppTheme.colors.background)) {
                    TrackPlayerScreen(
                        viewModel.state.collectAsState(),
                        onUiEvent = viewModel::handleUiEvent,
                        onOnboardingClick = {
                            showOnboarding()
                            analyticsPostEvent.post(AnalyticsEvent("trackplayer_menu", "type", "ONBOARDING"))
                        },
                        onLegendClick = {
                            setMode(ScreenMode.LEGEND)
                            analyticsPostEvent.post(AnalyticsEvent("trackplayer_menu", "type", "LEGEND"))
                        },
                        onReportClick = { reportUnit, from, to ->
                            if (reportUnit != null) {
                                appNavigator.showReportSettings(ReportSettings(listOf(reportUnit.id, null), from, to))
                                analyticsPostEvent.post(AnalyticsEvent("trackplayer_menu", "type", "REPORT_FROM_MENU"))
                            }
                        },
                        onAllEventsClick = {
                            viewModel.showAllEvents()
                            setMode(ScreenMode.ALL_EVENTS)
                            analyticsPostEvent.post(AnalyticsEvent("trackplayer_menu", "type", "ALL_EVENTS"))
                        },
                        onEventsClick = { unitEvents ->
                            if (unitEvents.size > 1) {
                                // With several events, for example three, the list mode opens
                                // filtered to them. With exactly one, it is shown directly in
                                // EVENT mode. An empty list reaches first() and throws.
                                viewModel.setEvents(unitEvents)
                                setMode(ScreenMode.ALL_EVENTS)
                            } else {
                                // Assumes the map controller has a marker for this event; the !!
                                // throws otherwise.
                                val trackEvent = trackMapController.getMapEvent(unitEvents.first())!!
                                trackMapController.showTrackMarkers(listOf(trackEvent))
                                trackMapController.selectMapEvent(trackEvent)
                                viewModel.selectEvent(unitEvents.first())
                                setMode(ScreenMode.EVENT)
                            }
                            analyticsPostEvent.post(AnalyticsEvent("select_track_event", "type", "timeline"))
                        }
                    )
                    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
                }
            }
        }
        // The legend panel. If no unit is loaded yet, the measure system defaults to 0, and
        // closing the legend goes back through returnToTrackPlayer.
        binding!!.eventListContainer.setContent {
            TrackPlayerTheme {
                Column {
                    val legendItems = viewModel.state.collectAsState().value.legendItems
                    val measureSystem = viewModel.state.collectAsState().value.unit?.measureSystem ?: 0
                    TrackLegend(legendItems, measureSystem, onCloseClick = { returnToTrackPlayer() })
                    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
                }
            }
        }
        binding!!.trackStatusContainer.setContent {
            TrackPlayerTheme {
                EventInfo(viewModel.state.collectAsState())
            }
        }
        // Tapping an item in the list goes through showEventOnMap, so its 1000 ms debounce applies
        // here too.
        binding!!.unitEventListContainer.setContent {
            TrackPlayerTheme {
                AllEventsScreen(viewModel.state.collectAsState()) { showEventOnMap(it) }
            }
        }

        setupSlidingPanel()

        // An empty token means no subscription yet. The token outlives the view, so recreating the
        // view does not subscribe a second time; onDestroy releases it.
        if (sessionRestoreToken.isEmpty()) {
            sessionRestoreToken = subscriber.subscribe(AppEventType.SESSION_RESTORED) {
                appNavigator.openRootScreen()
            }
        }
        // Margins are applied to the root view each time insets are dispatched (see
        // applyInsetsMargins).
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.root, ::applyInsetsMargins)
        return binding!!.root
    }

    /**
     * Tells the view model the screen closed and drops the binding. The session subscription stays
     * alive until onDestroy.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        viewModel.handleUiEvent(TrackPlayerUiEvent.Close)
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (sessionRestoreToken.isNotEmpty()) subscriber.unsubscribe(sessionRestoreToken)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        (activity as? MainActivity)?.sharedState?.removeListener(activityListener)
    }

    /**
     * Calling setDarkModeEnabled(true) here only posts a screen-tracking analytics call.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        (activity as? MainActivity)?.sharedState?.addListener(activityListener)
        setDarkModeEnabled(true)
        // The router's change listener calls setBlockScreenEnabled before this view exists.
        setBlockScreenEnabled(true)
    }

    /**
     * In ALL_EVENTS and EVENT mode, back is consumed and leads one step toward the player. This
     * still returns true even when returnToTrackPlayer ignores the press because of its 600 ms
     * debounce. LEGEND and TRACK_PLAYER fall through to the default handling.
     */
    override fun handleBack(): Boolean {
        return when (currentMode) {
            ScreenMode.ALL_EVENTS, ScreenMode.EVENT -> {
                returnToTrackPlayer()
                true
            }
            else -> super.handleBack()
        }
    }

    /**
     * Bottom padding starts at the current mode's panel height, so the map content is not hidden
     * behind the card.
     */
    override fun onMapReady() {
        trackMapController.apply {
            setTrafficLayer(true)
            setLocationButtonVisible(true)
            setMapPadding(0, 0, 0, getModeHeight(currentMode))
        }
        binding!!.trackCardContainer.addOnLayoutChangeListener(::onMapLayoutChanged)

        // Every observer depends on the time range, so without one the map stays empty.
        timeRange?.let { tr ->
            viewModel.observeUnit(tr.unitId) { unit = it }
            // When a track arrives, the map controls are reset to the non-following state and this
            // controller becomes the tracking callback.
            viewModel.observeTracks(tr) {
                trackMapController.apply {
                    setZoomButtonsVisible(false)
                    setCenterButtonVisible(true)
                    setMapFollowing(false)
                    setTrackCallback(this@TrackPlayerController)
                    setClickAction { showCenterOnTrack() }
                }

                // All four corner values are dereferenced with !!, so a track result missing any
                // of them throws here.
                trackBounds = GeoRect(
                    GeoPoint(it.southwestLat!!, it.southwestLon!!),
                    GeoPoint(it.northeastLat!!, it.northeastLon!!)
                )
                trackBounds?.let {
                    trackMapController.fitBounds(it, 36f.dp)
                }

                // Drawing is posted to the main looper with a 1000 ms delay, after the fitBounds
                // call above.
                Handler(Looper.getMainLooper()).postDelayed({
                    drawTracks(it)
                }, 1000)
            }

            // Updates are skipped when the position is null, when the unit is not loaded, or when
            // the position is exactly (0.0, 0.0). Only both being zero is rejected, so (0.0, 8.5)
            // is drawn.
            viewModel.observePosition { position ->
                if (position != null && unit != null && (position.latitude != 0.0 || position.longitude != 0.0)) {
                    unit?.position = position.domainToPosition()
                    unit?.attachedDrivers = emptyList()
                    // A new marker is built and added on every accepted update, and it becomes
                    // highlightedTrack.
                    trackMapController.buildUnitMarker(unit!!, true, false)?.let {
                        it.isVisible = true
                        highlightedTrack = it
                        trackMapController.addUnitMarker(it)

                        if (mapFollowing) trackMapController.centerOnUnitMarker(it, false)
                    }
                }
            }
            // Events without a map marker are dropped by mapNotNull. The rest are kept in
            // trackEvents and shown together.
            viewModel.observeEvents { events ->
                trackEvents = events.mapNotNull { trackMapController.getMapEvent(it) }
                trackMapController.showTrackMarkers(trackEvents)
            }
        }
    }

    /**
     * Called when tracking ends. The center button returns unless an event is open, zoom buttons
     * are shown, and following stops.
     */
    override fun onFinished() {
        if (currentMode != ScreenMode.EVENT) trackMapController.setCenterButtonVisible(true)
        trackMapController.setZoomButtonsVisible(true)

        mapFollowing = false
    }

    /**
     * Called when tracking starts. The center button is hidden, zoom is shown, following is
     * switched on, and the map jumps to the current marker if one exists.
     */
    override fun onResult(result: Any?) {
        trackMapController.apply {
            setCenterButtonVisible(false)
            setZoomButtonsVisible(true)
        }
        mapFollowing = true
        highlightedTrack?.let {
            trackMapController.centerOnUnitMarker(it, false)
        }
    }

    /**
     * Only true triggers anything, and that is a screen-tracking analytics call; false is ignored.
     */
    override fun setDarkModeEnabled(isDarkMode: Boolean) {
        if (isDarkMode) analyticsTrackScreen.forScreen("path_tracks_execute").execute { }
    }

    /**
     * The enabled argument is not used. A set skip flag swallows exactly one call, and that call
     * is not retried later. Without a view, nothing happens.
     */
    override fun setBlockScreenEnabled(enabled: Boolean) {
        if (skipNextMapEvent) {
            skipNextMapEvent = false
            return
        }
        if (binding == null) return
        setupTrackMapController()
    }

    /**
     * The child router is created in trackMapContainer with setPopsLastView(false). The root map
     * controller is created only when the router has none, so after re-attach the existing one is
     * looked up by tag and reused. Listeners are registered again on every call.
     */
    private fun setupTrackMapController() = binding!!.run {
        val childRouter = getChildRouter(trackMapContainer).setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(
                RouterTransaction.with(
                    BaseMapController(false, isTrackMode = true)
                ).tag("TrackMapController")
            )
        }

        trackMapController = (childRouter.getControllerWithTag("TrackMapController")) as BaseMapController
        childRouter.rebindIfNeeded()

        trackMapController.setOnMapReadyListener(this@TrackPlayerController)
        trackMapController.setMapGestureListener(this@TrackPlayerController)
        trackMapController.setTrackingEnabled(true)
        // A cluster opens the list mode with the cluster's events, and a single MapEvent opens
        // that event. The analytics event is posted for any result, including types handled by
        // neither branch.
        trackMapController.setMapListener(object : ResultCallback {
            override fun onResult(result: Any?) {
                if (result is EventCluster) {
                    viewModel.setEvents(result.events.map { it.event })
                    viewModel.handleUiEvent(TrackPlayerUiEvent.Open)
                    setMode(ScreenMode.ALL_EVENTS)
                } else if (result is MapEvent) {
                    viewModel.handleUiEvent(TrackPlayerUiEvent.Open)
                    showEventOnMap(result.event)
                }
                analyticsPostEvent.post(AnalyticsEvent("select_track_event", "track", "timeline"))
            }
        })

        trackMapController.setOnLocationChangeListener(object : OnLocationChangeListener {
            // Measures how many meters 20 dp cover at this spot and zoom. The tapped point is
            // converted to screen coordinates, moved 20 dp right, and converted back to latitude
            // and longitude. The distance between the two points is then rounded, so 35.4 m
            // becomes 35, and passed along with the tap.
            override fun onLocationChange(lat: Double, lng: Double, zoom: Int) {
                val point = trackMapController.toScreenPoint(lat, lng)
                val center = Location("").apply {
                    latitude = lat
                    longitude = lng
                }
                // Both conversions are dereferenced with !!, so a point the map cannot convert
                // throws.
                val onePointPos = trackMapController.screenToLatLng(point!!.x + 20f.dp.toFloat(), point.y.toFloat())!!
                val leftPointLocation = Location("").apply {
                    latitude = onePointPos.latitude
                    longitude = onePointPos.longitude
                }
                val distance = center.distanceTo(leftPointLocation).roundToInt()
                viewModel.onTrackClick(lat, lng, zoom, distance)
            }
        })

        trackMapController.setBlockScreenEnabled(true)
    }

    /**
     * Puts the system bar insets into the root's top and bottom margins, then consumes them so
     * child views do not apply them a second time.
     */
    private fun applyInsetsMargins(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = windowInsets.systemWindowInsets.bottom
        params.topMargin = windowInsets.systemWindowInsets.top
        return windowInsets.consumeSystemWindowInsets()
    }

    /**
     * Layout passes that leave the bounds unchanged are ignored. Otherwise the padding is the card
     * height plus the player height, the same sum getModeHeight uses for TRACK_PLAYER; for example
     * 300 px plus 120 px gives 420 px.
     */
    private fun onMapLayoutChanged(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom) {
            return
        }

        trackMapController.setMapPadding(0, 0, 0, bottom - top + binding!!.trackPlayer.height)

        // An expanded panel refits the whole track and a collapsed panel re-centers on the marker.
        // Any other panel state leaves the camera alone.
        when {
            trackMapController.isPanelExpanded() -> trackBounds?.let {
                trackMapController.fitBounds(it, 36f.dp)
            }
            trackMapController.isPanelCollapsed() -> highlightedTrack?.let {
                trackMapController.centerOnUnitMarker(it, false)
            }
        }
    }

    /**
     * Debounced by the shared lastClickTime, which is stamped only after a switch has happened.
     * For example, TRACK_PLAYER, then ALL_EVENTS, then EVENT leaves previousMode at ALL_EVENTS.
     * The first back goes to the list and resets previousMode to TRACK_PLAYER, and the next back
     * takes the else branch to the player.
     */
    private fun returnToTrackPlayer() {
        val time = System.currentTimeMillis()
        if (time - lastClickTime < 600) return

        if (currentMode == ScreenMode.EVENT) {
            // Overlays are cleared only when leaving a single event.
            trackMapController.clearOverlays()
        }

        when (previousMode) {
            ScreenMode.ALL_EVENTS -> {
                setMode(ScreenMode.ALL_EVENTS)
                previousMode = ScreenMode.TRACK_PLAYER
                binding!!.appBarLayout.show()
            }
            else -> {
                setMode(ScreenMode.TRACK_PLAYER)
                trackMapController.setCenterButtonVisible(true)
                trackMapController.setZoomButtonsVisible(false)
                // The refit is posted 700 ms later, after the 500 ms fade.
                trackBounds?.let { Handler(Looper.getMainLooper()).postDelayed({ trackMapController.fitBounds(it, 36f.dp) }, 700) }
            }
        }
        lastClickTime = time
    }

    /**
     * Calls within 1000 ms of the last accepted one are dropped. The map shows only this event's
     * marker. selectEvent is called before setMode, whose toolbar update reads selectedEvent from
     * the state.
     */
    private fun showEventOnMap(mapEvent: UnitEvent) {
        val time = System.currentTimeMillis()
        if (time - lastEventSelectTime < 1000) return

        val trackEvent = trackMapController.getMapEvent(mapEvent)!!
        trackMapController.showTrackMarkers(listOf(trackEvent))
        viewModel.selectEvent(mapEvent)
        setMode(ScreenMode.EVENT)
        trackMapController.selectMapEvent(trackEvent)

        trackMapController.setCenterButtonVisible(false)
        trackMapController.setZoomButtonsVisible(true)

        lastEventSelectTime = time
    }

    /**
     * previousMode must take the old mode before currentMode changes, because the fade-out and
     * returnToTrackPlayer both rely on it. The new views fade in at once, while the old views hide
     * and the padding updates only when fadeOut ends.
     */
    private fun setMode(mode: ScreenMode) {
        previousMode = currentMode
        animateModeSwitch(previousMode, mode)
        animateModeIn(mode)
        currentMode = mode
    }

    private fun animateModeSwitch(from: ScreenMode, to: ScreenMode) {
        setupModeAnimation(from, to)
        for (view in getModeViews(from)) {
            view.startAnimation(fadeOut)
        }
    }

    private fun setupModeAnimation(from: ScreenMode, to: ScreenMode) {
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}

            // Runs 500 ms after the switch, using the from and to modes captured for this switch.
            override fun onAnimationEnd(animation: Animation) {
                for (view in getModeViews(from)) {
                    view.hide()
                }
                trackMapController.setMapPadding(0, 0, 0, getModeHeight(to))
            }
        })
    }

    private fun animateModeIn(mode: ScreenMode) {
        for (view in getModeViews(mode)) {
            view.show()
            view.startAnimation(fadeIn)
        }
        updateToolbar(mode)
    }

    /**
     * TRACK_PLAYER is the only mode with two views, the player and the sliding container.
     */
    private fun getModeViews(mode: ScreenMode): List<View> = when (mode) {
        ScreenMode.TRACK_PLAYER -> listOf(binding!!.trackPlayer, binding!!.slidingUpContainer)
        ScreenMode.LEGEND -> listOf(binding!!.legendContainer)
        ScreenMode.EVENT -> listOf(binding!!.eventContainer)
        ScreenMode.ALL_EVENTS -> listOf(binding!!.allEventsContainer)
    }

    /**
     * Heights are read at call time. A view that has not been laid out yet reports 0.
     */
    private fun getModeHeight(mode: ScreenMode): Int = when (mode) {
        ScreenMode.TRACK_PLAYER -> binding!!.trackCardContainer.height + binding!!.trackPlayer.height
        ScreenMode.LEGEND -> binding!!.legendContainer.height
        ScreenMode.EVENT -> binding!!.eventContainer.height
        ScreenMode.ALL_EVENTS -> binding!!.allEventsContainer.height
    }

    /**
     * EVENT hides the counter and takes its title from the selected event's type. ALL_EVENTS shows
     * the counter with the current number of events and picks its title from isGrouped. Each mode
     * sets its own back handler on the toolbar navigation.
     */
    private fun updateToolbar(mode: ScreenMode) = binding!!.run {
        when (mode) {
            ScreenMode.TRACK_PLAYER -> setupTrackToolbar()
            ScreenMode.LEGEND -> setupTrackToolbar()
            ScreenMode.EVENT -> {
                counterTextView.hide()
                toolbar.setNavigationOnClickListener(::onEventBackClick)
                val state = this@TrackPlayerController.viewModel.state.value
                state.selectedEvent?.let {
                    toolbar.title = activity?.getString(it.eventTypeString())
                }
            }
            ScreenMode.ALL_EVENTS -> {
                val state = this@TrackPlayerController.viewModel.state.value
                toolbar.title = activity?.getString(if (state.isGrouped) R.string.all_events else R.string.grouped_events)
                counterTextView.show()
                counterTextView.text = "${state.events.size}"
                toolbar.setNavigationOnClickListener(::onAllEventsBackClick)
            }
        }
    }

    /**
     * Shared by TRACK_PLAYER and LEGEND. Back here leaves the screen through the activity.
     */
    private fun setupTrackToolbar() = binding!!.run {
        counterTextView.hide()
        toolbar.setNavigationOnClickListener(::onTrackBackClick)
        timeRange?.let {
            toolbar.title = formatTimeRange(it)
        }
    }

    /**
     * Both calendars and every formatter use the range calendar's time zone, so the day comparison
     * and the printed text agree. A range on one day gives "MMM dd, start - end". The same year
     * gives "MMM dd, time - MMM dd, time". Different years add ", yyyy" after each side. The time
     * uses HH:mm, or hh:mm a when the device uses 12-hour time.
     */
    private fun formatTimeRange(range: TimeRange): String {
        val start = Calendar.getInstance(range.calendar.timeZone).apply { timeInMillis = range.start }
        val end = Calendar.getInstance(range.calendar.timeZone).apply { timeInMillis = range.end }
        val timeFormat = if (DateFormat.is24HourFormat(mainActivity)) "HH:mm" else "hh:mm a"

        return when {
            // Both the day of the year and the year must match, because an equal day number in two
            // different years is not the same day.
            start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR) && start.get(Calendar.YEAR) == end.get(Calendar.YEAR) -> {
                val startTime = SimpleDateFormat(timeFormat).apply { timeZone = range.calendar.timeZone }.format(start.time)
                val endTime = SimpleDateFormat(timeFormat).apply { timeZone = range.calendar.timeZone }.format(end.time)
                val date = SimpleDateFormat("MMM dd").apply { timeZone = range.calendar.timeZone }.format(start.time)
                "$date, $startTime - $endTime"
            }
            start.get(Calendar.YEAR) == end.get(Calendar.YEAR) -> {
                val startTime = SimpleDateFormat("MMM dd, $timeFormat").apply { timeZone = range.calendar.timeZone }.format(start.time)
                val endTime = SimpleDateFormat("MMM dd, $timeFormat").apply { timeZone = range.calendar.timeZone }.format(end.time)
                "$startTime - $endTime"
            }
            else -> {
                val startTime = SimpleDateFormat("MMM dd, $timeFormat").apply { timeZone = range.calendar.timeZone }.format(start.time)
                val endTime = SimpleDateFormat("MMM dd, $timeFormat").apply { timeZone = range.calendar.timeZone }.format(end.time)
                val startYear = SimpleDateFormat("yyyy").apply { timeZone = range.calendar.timeZone }.format(start.time)
                val endYear = SimpleDateFormat("yyyy").apply { timeZone = range.calendar.timeZone }.format(end.time)

                "$startTime, $startYear - $endTime, $endYear"
            }
        }
    }

    private fun onAllEventsBackClick(view: View) {
        returnToTrackPlayer()
    }

    /**
     * All event markers are restored before returning, even if the debounce then ignores the
     * return.
     */
    private fun onEventBackClick(view: View) {
        trackMapController.showTrackMarkers(trackEvents)
        returnToTrackPlayer()
    }

    private fun onTrackBackClick(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Pushed on this controller's router with fades in both directions. Closing onboarding raises
     * the event that activityListener turns into the skip flag.
     */
    private fun showOnboarding() {
        router.pushController(
            RouterTransaction.with(OnboardingController())
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * The closed height is twice the track_card_min_height dimension, truncated to pixels, minus
     * 25 dp. A dimension of 90.6 px gives 180 px minus 25 dp. Each state change is mapped to a
     * card state for the view model, and a null state is ignored.
     */
    private fun setupSlidingPanel() {
        binding!!.slidingUpLayout.apply {
            setDraggableView(binding!!.slidingUpContent)
            minClosedHeight = mainActivity.resources.getDimension(R.dimen.track_card_min_height).toInt() * 2 - 25f.dp
            openedStatePercent = 0.4f
            setMerginChangeListener(object : MarginChangeListener {
                override fun onMarginChanged(value: Int, info: SlidingUpLayout.State?) {
                    if (info != null) {
                        val cardState = when (info) {
                            SlidingUpLayout.State.Closed -> TrackCardConfigurationDomain.State.COLLAPSED
                            SlidingUpLayout.State.Opened -> TrackCardConfigurationDomain.State.HALF_EXPANDED
                            SlidingUpLayout.State.FullyOpened -> TrackCardConfigurationDomain.State.EXPANDED
                        }
                        viewModel.handleUiEvent(TrackPlayerUiEvent.CardState(cardState))
                    }
                }
            })
        }

        // The initial panel state is posted to the root, so it runs after the current pass and not
        // during view creation.
        cardConfiguration?.let { configuration ->
            binding!!.root.post {
                applyInitialState(configuration)
            }
        }

        binding!!.unitParameterContainer.setContent {
            TrackPlayerTheme {
                TrackPlayerBottomSheetUnitParameter(viewModel.state.collectAsState().value, viewModel::handleUiEvent)
            }
        }
    }

    /**
     * Maps the saved card state back onto the layout, the reverse of the margin listener's
     * mapping.
     */
    private fun applyInitialState(configuration: TrackCardConfigurationDomain) {
        binding!!.apply {
            slidingUpLayout.setInitialState(when (configuration.state) {
                TrackCardConfigurationDomain.State.COLLAPSED -> SlidingUpLayout.State.Closed
                TrackCardConfigurationDomain.State.HALF_EXPANDED -> SlidingUpLayout.State.Opened
                TrackCardConfigurationDomain.State.EXPANDED -> SlidingUpLayout.State.FullyOpened
            })
        }
    }

    /**
     * Handles a tap on the center button: the whole track is refitted and following stops. The
     * button stays visible unless an event is open.
     */
    private fun showCenterOnTrack() {
        if (currentMode != ScreenMode.EVENT) trackMapController.setCenterButtonVisible(true)
        trackMapController.setZoomButtonsVisible(false)
        trackBounds?.let { trackMapController.fitBounds(it, 36f.dp) }
        analyticsPostEvent.post(AnalyticsEvent("track_center"))
        mapFollowing = false
    }

    /**
     * Does nothing if the unit has not loaded yet. The marker is placed at the track's first
     * position and a segment is drawn from the first to the last position. Both positions are
     * dereferenced with !!, so a track missing either one throws.
     */
    private fun drawTracks(tracks: TracksInfo) {
        if (unit == null) return
        unit?.position = tracks.firstPosition?.toUnitPosition()
        unit?.attachedDrivers = emptyList()
        trackMapController.buildUnitMarker(unit!!, true, false)?.let {
            it.isVisible = true
            highlightedTrack = it
            trackMapController.addUnitMarker(it)
        }
        trackMapController.drawSegment(tracks.firstPosition!!, tracks.lastPosition!!)
    }

    companion object {
        /**
         * Each value selects one set of views from getModeViews, one padding height from
         * getModeHeight and one toolbar setup.
         */
        enum class ScreenMode {
            TRACK_PLAYER,
            LEGEND,
            ALL_EVENTS,
            EVENT,
        }
    }
}
