/*
 * Plays back recorded camera video for one unit and channel against a timeline, with a draggable
 * map preview and a cut mode that saves a clip. The first constructor packs the timeline into the
 * args bundle, and the Bundle constructor rebuilds it from there. onCreateView wires the
 * listeners, map, toolbar and timeline. Pressing play or finishing a timeline drag calls
 * loadStream, which asks StreamLinkUseCase for a link and feeds it to the VideoView; once the
 * player is prepared, the timeline starts moving. Playback and cut state persist through args,
 * while map and app bar visibility go into the saved view state.
 */
package fenbefen

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.FenbeFenDomain
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.presentation.MainActivity
import databinding.VideoPlaybackBinding
import extensions.dpToPx
import extensions.enterFullScreen
import extensions.exitFullScreen
import extensions.fadeIn
import extensions.fadeOut
import extensions.getDimensionPx
import extensions.getViewInWindowY
import extensions.gone
import extensions.screenWidth
import extensions.toggleScreenScaling
import extensions.visible
import app.map.BaseMapController
import app.map.OnMapReadyListener
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import app.alert.StatusView as BaseMvpView
import app.alert.ViewStateScreen
import model.Unit as UnitInfoView
import usecase.StreamLinkUseCase
import videosave.SaveVideoController
import javax.inject.Inject
import java.util.TimeZone

/**
 * Controller screen that also receives map-ready events and save-dialog results, so the map child
 * and SaveVideoController call back into it directly.
 */
class VideoPlaybackFragment : ViewStateScreen<TimelineCallback, TimelinePresenter, VideoPlaybackState>,
    TimelineCallback, OnMapReadyListener, SaveVideoController.ScreenResultListener {

    /**
     * Injected in onAttach through component.inject; loadStream relies on it being set by the time
     * a stream is requested.
     */
    @Inject
    lateinit var getStreamLinkFromDevice: StreamLinkUseCase

    /**
     * Assigned in onCreateView; every method that touches views reads it, which is why several of
     * them first check that view is non-null.
     */
    private lateinit var binding: VideoPlaybackBinding
    private var cameraName: String? = ""
    private var mapController: BaseMapController? = null
    private var unitModel: UnitInfoView? = null
    /**
     * Both constructors set this and unitId, and later code dereferences them with !!.
     */
    private var channelId: Int? = 0
    private var unitId: Long? = 0L
    /**
     * True between ACTION_DOWN and ACTION_UP of a map drag.
     */
    private var dragging = false
    private var cutMode = false
    private var mapReady = false
    /**
     * mapShown is the map's current visibility, while shouldShowMap is the user's explicit choice,
     * which is restored when cut mode ends.
     */
    private var mapShown = true
    private var shouldShowMap = true
    private var footerVisible = true
    /**
     * Offset between the map's position and the finger's raw coordinates, taken on ACTION_DOWN so
     * the map does not jump under the finger.
     */
    private var dX = 0f
    private var dY = 0f
    private var dPointerId = 0
    private var requestedChannelId: Int? = null
    /**
     * Written to args in onDetach and read back in onRestoreViewState.
     */
    private var streamLink: String? = ""
    /**
     * Mirrors the play and pause icons; playbackState tracks the player itself.
     */
    private var stopped = true
    /**
     * LOADING while a link is fetched; a link that arrives after a reset to STOPPED is ignored by
     * loadStream.
     */
    var playbackState = PlaybackState.STOPPED
    private var timelineDomain: FenbeFenDomain? = null
    /**
     * Timeline position the next loadStream starts from; updated by the step and drag listeners,
     * reset on timeline finish, and saved on onSaveViewState.
     */
    private var timeToStart: Long = 0

    enum class PlaybackState {
        RUNNING,
        STOPPED,
        LOADING
    }

    /**
     * Throws if the domain has no segments, because timeToStart takes first() of them.
     */
    constructor(
        fenbeFenDomain: FenbeFenDomain,
        unitId: Long,
        channelId: Int,
        cameraName: String
    ) : super() {
        timelineDomain = fenbeFenDomain
        timeToStart = fenbeFenDomain.timelineSegments.first().startTime
        this.cameraName = cameraName
        args.putString(KEY_CAMERA_NAME, cameraName)

        this.unitId = unitId
        args.putLong(KEY_UNIT_ID, unitId)

        this.channelId = channelId
        args.putInt(KEY_CHANNEL_ID, channelId)
        // Layout is [updateTime, startTime, endTime, seg0.start, seg0.end, seg1.start, ...]; two
        // segments give an array of length 7.
        args.putLongArray(KEY_TIMELINE, longArrayOf(fenbeFenDomain.updateTime, fenbeFenDomain.startTime, fenbeFenDomain.endTime) +
                fenbeFenDomain.timelineSegments.flatMap { listOf(it.startTime, it.endTime) })
        // The zone id is null when the domain has no time zone, and the Bundle constructor then
        // passes null to setTimeZone.
        args.putString(KEY_TIMELINE_ZONE, fenbeFenDomain.timeZone?.id)
    }

    constructor(args: Bundle) : super(args) {
        cameraName = args.getString(KEY_CAMERA_NAME)
        streamLink = args.getString(KEY_STREAM_LINK)
        unitId = args.getLong(KEY_UNIT_ID)
        channelId = args.getInt(KEY_CHANNEL_ID)
        stopped = args.getBoolean(KEY_IS_STOPPED)
        // Rebuilds segments from pairs starting at index 3: for length 7 the loop visits 3 and 5,
        // giving (t[3],t[4]) and (t[5],t[6]).
        args.getLongArray(KEY_TIMELINE)?.let { t ->
            timelineDomain = FenbeFenDomain(t[0], t[1], t[2], (3 until t.size step 2).map { TimelineSegmentDomain(t[it], t[it + 1]) })
                .also { domain -> domain.setTimeZone(args.getString(KEY_TIMELINE_ZONE)?.let { TimeZone.getTimeZone(it) }) }
        }
        // Falls back to the first segment's start, or 0 when there is neither a saved time nor a
        // segment.
        timeToStart = args.getLong(KEY_TIME_TO_START, timelineDomain?.timelineSegments?.firstOrNull()?.startTime ?: 0L)
    }

    /**
     * Starts from timeToStart; on failure it resets the player, halts the timeline, shows the play
     * icon and displays the message, while success starts the timeline only once the video is
     * prepared.
     */
    private fun startPlayback() {
        loadStream(timeToStart, unitId!!, channelId!!, onError = {
            resetPlayer()
            binding.timelineView.stop()
            updatePlayPauseIcons(true)
            showMessage(it)
        }, onStart = {
            binding.timelineView.start()
        })
    }

    /**
     * Setting STOPPED here also makes loadStream discard any link still in flight.
     */
    private fun resetPlayer() {
        if (view == null) return
        binding.videoView.apply {
            setOnErrorListener(null)
            setVideoURI(null)
            stopPlayback()
            binding.progress.isVisible = false
            streamLink = null
            playbackState = PlaybackState.STOPPED
        }
    }

    /**
     * Cut mode swaps the close and save icons in place of the map and cut icons.
     */
    private fun updateCutModeIcons(cutMode: Boolean) {
        if (view == null) return
        binding.apply {
            closeIcon.isVisible = cutMode
            saveIcon.isVisible = cutMode
            mapIcon.isVisible = !cutMode
            cutIcon.isVisible = !cutMode
        }
    }

    /**
     * A dimmed tint marks the map as shown and white marks it hidden, matching updateMapTint; the
     * presenter is told in both cases, and mapShown is updated last.
     */
    private fun updateMapVisibility(context: Context, show: Boolean) {
        if (view == null) return
        if (show) {
            binding.mapIcon.imageTintList =
                ContextCompat.getColorStateList(context, R.color.alpha_white_54)
            binding.mapBorder?.let {
                it.fadeIn(150L)
            }
        } else {
            binding.mapIcon.imageTintList =
                ContextCompat.getColorStateList(context, R.color.white)
            binding.mapBorder.fadeOut(150L)
        }
        presenter.onPositionChanged(show, unitId!!, channelId!!)
        mapShown = show
    }

    /**
     * Also sets the stopped field, which playback listeners check before restarting.
     */
    private fun updatePlayPauseIcons(stopped: Boolean) {
        this.stopped = stopped
        binding.playIcon.isVisible = stopped
        binding.pauseIcon.isVisible = !stopped
    }

    /**
     * Only the top controller of the map container's child router is notified, and only when it is
     * a BaseMvpView.
     */
    private fun notifyChildControllersVisible() {
        val router = getChildRouter(binding.mapContainer)

        if (router.backstack.isNotEmpty()) {
            val controller = router.backstack.last().controller
            if (controller is BaseMvpView) {
                val mvpView = router.backstack.last().controller as BaseMvpView
                mvpView.setScreenVisible(true)
            }
        }
    }

    /**
     * Animates the map and its touch overlay together over 300 ms so they stay aligned.
     * bottomOffset is added to the Y target only while the footer is visible; for example, a
     * bottom corner passes -8 dp, lifting the map by that much.
     */
    private fun animateMapTo(view: View, destX: Float, destY: Float, bottomOffset: Int) {
        val bottomMenuSize = if (footerVisible) bottomOffset.toFloat() else 0f
        val animationSet = AnimatorSet()
        val animationX = ObjectAnimator.ofFloat(
            binding.mapContainer, "translationX",
            binding.mapContainer.x, destX
        )
        val animationY = ObjectAnimator.ofFloat(
            binding.mapContainer, "translationY",
            binding.mapContainer.y, destY + bottomMenuSize
        )
        val animationXBoost = ObjectAnimator.ofFloat(
            binding.mapContainerClicker, "translationX",
            binding.mapContainerClicker.x, destX
        )
        val animationYBoost = ObjectAnimator.ofFloat(
            binding.mapContainerClicker, "translationY",
            binding.mapContainerClicker.y, destY + bottomMenuSize
        )
        animationSet.playTogether(animationX, animationY, animationXBoost, animationYBoost)
        animationSet.interpolator = LinearInterpolator()
        animationSet.duration = 300
        animationSet.start()
    }

    /**
     * Returns early without a view. The first fold branch handles failure, and the second receives
     * the link.
     */
    private fun loadStream(
        startTime: Long, unitId: Long, channelId: Int,
        onError: (String) -> Unit, onStart: () -> Unit
    ) {
        if (view == null) return
        requestedChannelId = channelId
        playbackState = PlaybackState.LOADING
        binding.progress.isVisible = true

        getStreamLinkFromDevice.withParams(
            startTime,
            unitId,
            channelId
        ).execute {
            it.fold(
                {
                    activity?.let {
                        onError.invoke(it.getString(R.string.live_stream_is_not_available))
                    }
                    resetPlayer()
                },
                { streamLink ->
                    if (playbackState != PlaybackState.STOPPED) {
                        this.streamLink = streamLink
                        binding.videoView.apply {
                            setVideoURI(Uri.parse(this@VideoPlaybackFragment.streamLink))
                            // Only once the player is prepared are scaling applied, the video
                            // started, the spinner hidden and the state moved to RUNNING.
                            setOnPreparedListener {
                                toggleScreenScaling(it)
                                start()
                                binding.progress.isVisible = false
                                playbackState = PlaybackState.RUNNING
                                onStart.invoke()
                            }
                            // On a playback error the player is reset and the error is reported
                            setOnErrorListener { mp, what, extra ->
                                resetPlayer()
                                activity?.let {
                                    onError.invoke(it.getString(R.string.live_stream_is_not_available))
                                }
                                // Returning true marks the error as handled under
                                // MediaPlayer.OnErrorListener's contract.
                                true
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Sizes the map to a third of the screen's width in landscape or its height in portrait. On a
     * 1080x2340 portrait screen that is 780 px, and x is 1080 minus two 8 dp insets minus 780.
     */
    private fun setupMapContainers(view: View) {
        val displayMetrics = Resources.getSystem().displayMetrics
        val unitMapWidth =
            if (resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                displayMetrics.widthPixels / 3
            else
                displayMetrics.heightPixels / 3
        arrayListOf(
            binding.mapContainer,
            binding.mapContainerClicker
        ).onEach {
            it.x = (displayMetrics.widthPixels - dpToPx(8f) - dpToPx(8f)).toFloat() - unitMapWidth
            // Starts below the footer height when the footer is visible, otherwise at the top.
            it.y = if (footerVisible) activity!!.getDimensionPx(R.dimen.footer_size)
            else 0f
            binding.mapContainerClicker.layoutParams.width = unitMapWidth
            // Both views end up sharing the clicker's LayoutParams object, so the width set above
            // applies to both.
            it.layoutParams = binding.mapContainerClicker.layoutParams
            it.clipToOutline = true
        }
        // Dragging moves the map preview; on release it snaps to the nearest corner
        binding.mapContainerClicker.setOnTouchListener { clicker, ev ->
            val currentLayoutParams =
                binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            // Bounds are recomputed on every event from the map border's current layout; minX and
            // minY share one value.
            val minX = binding.mapBorder.y - currentLayoutParams.topMargin
            val maxY =
                binding.mapBorder.y + binding.mapBorder.measuredHeight - currentLayoutParams.bottomMargin - clicker.measuredHeight
            val minY = minX
            val maxX = binding.mapBorder.width - clicker.width.toFloat()

            val appBarHeight = binding.appBar.height

            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    dX = clicker.x - ev.rawX
                    dY = clicker.y - ev.rawY
                    dPointerId = 0
                    dragging = true
                }
                MotionEvent.ACTION_MOVE -> {
                    var newY = ev.rawY + dY
                    var newX = ev.rawX + dX
                    val footerMenuSize = if (footerVisible) dpToPx(8f) else 0
                    // Y is clamped between minY plus the app bar height and maxY, less 8 dp with a
                    // footer; X is clamped between 0 and maxX. With minY 0 and a 150 px app bar, a
                    // newY of 100 becomes 150.
                    if (newY < minY + appBarHeight)
                        newY = minY + appBarHeight
                    else if (newY > maxY - footerMenuSize)
                        newY = maxY - footerMenuSize
                    if (newX < 0)
                        newX = 0f
                    else if (newX > maxX)
                        newX = maxX

                    arrayListOf(
                        binding.mapContainer,
                        clicker
                    ).onEach {
                        it.translationY = newY
                        it.translationX = newX
                    }
                }
                // Picks a corner by comparing the view centre against half the border's width and
                // height; exactly one of the four branches matches.
                MotionEvent.ACTION_UP -> {
                    val viewCenterX = clicker.x + clicker.width / 2
                    val isRightSideOfRoot =
                        viewCenterX >= (binding.mapBorder.width - currentLayoutParams.marginEnd) / 2

                    val viewCenterY = clicker.y + clicker.height / 2
                    val isBottomSideOfRoot =
                        viewCenterY >= (binding.mapBorder.measuredHeight - currentLayoutParams.bottomMargin + binding.appBar.measuredHeight) / 2

                    if (isRightSideOfRoot && isBottomSideOfRoot)
                        animateMapTo(view, maxX, maxY, -dpToPx(8f))
                    else if (isRightSideOfRoot && !isBottomSideOfRoot)
                        animateMapTo(view, maxX, minX, appBarHeight)
                    else if (!isRightSideOfRoot && isBottomSideOfRoot)
                        animateMapTo(view, 0f, maxY, -dpToPx(8f))
                    else if (!isRightSideOfRoot && !isBottomSideOfRoot)
                        animateMapTo(view, 0f, minX, appBarHeight)
                    dragging = false
                }
            }
            // Consumes every event so touches on the map preview do not reach views underneath.
            true
        }
        binding.mapContainer.visible()

        // With popsLastView false the map root stays in place; the tagged BaseMapController is
        // created only once, then fetched back by that tag.
        val mapRouter = getChildRouter(binding.mapContainer).setPopsLastView(false).apply {
            if (!hasRootController()) {
                setRoot(
                    RouterTransaction.with(BaseMapController(false))
                        .tag("UnitMapController")
                )
            }
            rebindIfNeeded()
        }

        mapController =
            mapRouter
                .getControllerWithTag("UnitMapController")
                    as BaseMapController

        // Clears unit and map clicks and registers this screen for onMapReady.
        mapController?.let {
            it.setOnUnitClickListener(null)
            it.setOnMapClickListener(null)
            it.setOnMapReadyListener(this)
        }

        binding.mapToggle.setOnClickListener { onMapCloseClicked(it) }
        binding.mapIcon.setOnClickListener { onMapToggleClicked(it) }
    }

    /**
     * Only the hidden case changes anything; a shown map keeps the layout's defaults.
     */
    private fun updateMapTint() {
        if (!mapShown) {
            binding.mapIcon.imageTintList =
                ContextCompat.getColorStateList(activity!!, R.color.white)
            binding.mapBorder.gone()
        }
    }

    private fun onMapCloseClicked(view: View) {
        shouldShowMap = false
        updateMapVisibility(view.context, false)
    }

    /**
     * Toggles on the border's actual visibility and records the choice in shouldShowMap.
     */
    private fun onMapToggleClicked(view: View) {
        if (binding.mapBorder.isVisible) {
            shouldShowMap = false
            updateMapVisibility(view.context, false)
        } else {
            shouldShowMap = true
            updateMapVisibility(view.context, true)
        }
    }

    private fun setupToolbar() {
        binding.toolbar.title = cameraName
        // Raises the app bar above its siblings in the parent's drawing order.
        binding.appBar.bringToFront()
        binding.toolbar.setNavigationOnClickListener { onNavigateUp(it) }
    }

    private fun onNavigateUp(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Turns system bar insets into top and bottom margins on the root, then consumes them so
     * children do not apply them again.
     */
    private fun applyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = insets.systemWindowInsetBottom
        params.topMargin = insets.systemWindowInsetTop
        return insets.consumeSystemWindowInsets()
    }

    /**
     * The footer follows the app bar, and both default to visible when nothing was saved.
     */
    private fun applyAppBarVisibility(savedViewState: Bundle, view: View) {
        savedViewState.getBoolean(KEY_APP_BAR_VISIBLE, true).let { visible ->
            if (visible) {
                binding.appBar.visible()
                binding.footer.visible()
            } else {
                binding.appBar.gone()
                binding.footer.gone()
            }
        }
    }

    private fun setupListeners() {
        binding.apply {
            saveIcon.setOnClickListener { onOpenPlaybackClicked(it) }
            cutIcon.setOnClickListener { onCutClicked(it) }
            closeIcon.setOnClickListener { onCloseCutClicked(it) }
            pauseIcon.setOnClickListener { onPauseClicked(it) }
            playIcon.setOnClickListener { onPlayClicked(it) }

            timelineView.apply {
                // Keeps timeToStart on the playhead so a later play resumes where the timeline is;
                // the presenter is skipped if it is not a TimelinePresenter.
                setOnPlaybackStepListener { playbackTime ->
                    (presenter as? TimelinePresenter)?.onTimeSet(playbackTime)
                    timeToStart = playbackTime
                }
                setOnStartDragListener {
                    if (playbackState == PlaybackState.RUNNING)
                        binding.progress.isVisible = true
                }
                // Reloads the stream from the dropped time only while playing; when paused, the
                // new time waits for the next play.
                setOnStopDragListener { dragTime ->
                    timeToStart = dragTime
                    if (!stopped)
                        startPlayback()
                }
                // Rewinds to the domain's start and returns to the paused state.
                setOnTimelineFinishListener {
                    timeToStart = timelineDomain!!.startTime
                    resetPlayer()
                    updatePlayPauseIcons(true)
                    timelineView.stop()
                }
            }

            // On API 29 and later, excludes the timeline's full-width strip from system gestures
            // so edge swipes drag the timeline. The listener removes itself, so this runs once per
            // layout inflation.
            if (Build.VERSION.SDK_INT >= 29) {
                binding.root.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val rootView =
                            (activity?.findViewById<View>(android.R.id.content)) as ViewGroup
                        val top = binding.timelineView.getViewInWindowY()
                        val right = screenWidth()
                        val bottom =
                            binding.timelineView.getViewInWindowY() + binding.timelineView.height
                        rootView.systemGestureExclusionRects =
                            mutableListOf(Rect(0, top, right, bottom))
                    }
                })
            }
        }
    }

    /**
     * Passes this screen as the result listener, so onSaveConfirmed, onLoadComplete and
     * onLoadFailed are called back from the dialog.
     */
    private fun onOpenPlaybackClicked(view: View) {
        router
            .pushController(
                RouterTransaction.with(
                    SaveVideoController(this, SaveVideoController.Mode.MODE_PLAYBACK)
                ).pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true))
            )
    }

    /**
     * Entering cut mode stops playback and hides the map without touching shouldShowMap, so the
     * user's choice survives.
     */
    private fun onCutClicked(view: View) {
        binding.timelineView.enterCutMode()
        resetPlayer()
        updatePlayPauseIcons(true)
        cutMode = true
        updateMapVisibility(view.context, !cutMode)
        updateCutModeIcons(cutMode)
        binding.timelineView.setLandscape(false)
    }

    /**
     * The map returns only if the user last chose to show it, and the timeline's landscape flag is
     * read back from resources.
     */
    private fun onCloseCutClicked(view: View) {
        binding.timelineView.exitCutMode()
        binding.timelineView.stop()
        cutMode = false
        if (shouldShowMap)
            updateMapVisibility(view.context, !cutMode)
        updateCutModeIcons(cutMode)
        binding.timelineView.setLandscape(
            resources?.getBoolean(R.bool.is_landscape) == true
        )
    }

    private fun onPauseClicked(view: View) {
        resetPlayer()
        updatePlayPauseIcons(true)
        binding.timelineView.stop()
    }

    private fun onPlayClicked(view: View) {
        updatePlayPauseIcons(false)
        // updatePlayPauseIcons(false) has already made the pause icon visible.
        binding.pauseIcon.isVisible = true
        startPlayback()

    }

    /**
     * Injection happens before onScreenShown and any play request. The is_landscape resource
     * drives full screen, and the sensor orientation set here is replaced with NOSENSOR in
     * handleBack.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        component.inject(this)
        val isLandscape = resources?.getBoolean(R.bool.is_landscape) == true
        binding.timelineView.setLandscape(isLandscape)
        if (isLandscape)
            enterFullScreen()
        else
            exitFullScreen()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        onScreenShown()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // Listeners are set before the map containers, and the timeline data requires the
        // constructor that received a FenbeFenDomain.
        binding = VideoPlaybackBinding.inflate(inflater, container, false)
        setupListeners()
        val layout = binding.root

        setupMapContainers(layout)
        updateMapTint()
        setupToolbar()
        binding.timelineView.setData(timelineDomain!!)

        // The root gets its margins from system bar insets through applyWindowInsets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            applyWindowInsets(view, insets)
        }
        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        args.putString(KEY_STREAM_LINK, streamLink)
    }

    /**
     * Stopped and cut flags come from args and map and app bar flags from savedViewState, matching
     * where onSaveViewState wrote them; playback restarts only if it was not stopped.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        notifyChildControllersVisible()
        stopped = args.getBoolean(KEY_IS_STOPPED)
        cutMode = args.getBoolean(KEY_IS_CUT_MODE)
        updateCutModeIcons(cutMode)
        updatePlayPauseIcons(stopped)

        applyAppBarVisibility(savedViewState, view)
        mapShown = savedViewState.getBoolean(KEY_MAP_IS_SHOWN, true)
        shouldShowMap = savedViewState.getBoolean(KEY_SHOULD_SHOW_MAP, true)
        updateMapTint()
        if (mapShown) {
            presenter?.onTimeSet(binding.timelineView.currentTimeSec)
        }

        streamLink = args.getString(KEY_STREAM_LINK)

        if (!stopped) {
            startPlayback()
        }
    }

    /**
     * Any state other than STOPPED, including LOADING, is saved as not stopped, so restoring
     * restarts playback; the start time that remains is the timeline's current position.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean(KEY_MAP_IS_SHOWN, mapShown)
        outState.putBoolean(KEY_SHOULD_SHOW_MAP, shouldShowMap)
        outState.putBoolean(KEY_APP_BAR_VISIBLE, binding.appBar.isVisible)
        args.putBoolean(KEY_IS_STOPPED, playbackState == PlaybackState.STOPPED)
        args.putBoolean(KEY_IS_CUT_MODE, cutMode)
        args.putLong(KEY_TIME_TO_START, timeToStart)
        args.putLong(KEY_TIME_TO_START, binding.timelineView.currentTimeSec)
    }

    /**
     * Units without a position are ignored. The first unit is kept as is, and later calls only
     * copy the position into the stored model before adding, selecting and centring its marker.
     */
    override fun onUnitSelected(unitModel: UnitInfoView) {
        if (unitModel.position == null)
            return
        else if (this.unitModel == null) {
            this.unitModel = unitModel
        } else {
            this.unitModel!!.position = unitModel.position
        }
        mapController?.let {
            val marker =
                it.addUnitMarker(this.unitModel!!, withStartMapPosition = true)
            marker?.let { marker ->
                marker.setSelected(true)
                mapController?.selectMarker(marker)
                mapController?.moveToMarker(marker, true)
            }
        }
    }

    /**
     * Requires the hosting activity to be MainActivity; shows an empty message if resources are
     * unavailable.
     */
    override fun onLoadComplete() {
        (activity as MainActivity).showSuccess(
            resources?.getString(R.string.the_files_are_being_saved) ?: ""
        )
    }

    /**
     * The cut callback forwards the selected range, progress and the dialog's tag to the
     * presenter, and then the screen leaves cut mode as onCloseCutClicked does.
     */
    override fun onSaveConfirmed(tag: String) {
        if (view == null) return
        binding.timelineView.apply {
            cut { timeStart, timeEnd, progress ->
                (presenter as TimelinePresenter).onEventDetails(
                    unitId!!,
                    channelId!!,
                    tag, timeStart, timeEnd, progress
                )
            }
            exitCutMode()
        }
        cutMode = false
        if (shouldShowMap)
            updateMapVisibility(view!!.context, !cutMode)
        updateCutModeIcons(cutMode)
        binding.timelineView.setLandscape(
            resources?.getBoolean(R.bool.is_landscape) == true
        )
    }

    override fun createPresenter(): VideoPlaybackPresenter {
        return component.videoPlaybackPresenter()
    }

    override fun createViewState() = VideoPlaybackState()

    override fun onScreenShown() {
        if (view == null) return
        notifyChildControllersVisible()
    }

    override fun onLoadFailed() {
        (activity as MainActivity).showError(
            resources?.getString(R.string.could_not_save_playback) ?: ""
        )
    }

    /**
     * The map is configured even without a view, but the presenter is only asked for time and
     * position data while the view exists.
     */
    override fun onMapReady() {
        mapController?.apply {
            setMyLocationVisible(false)
            setZoomButtonsVisible(false)
            setMapPadding(0, 0, 0, 0)
            setGesturesEnabled(true)
        }
        mapReady = true
        if (view == null) return

        if (mapShown) {
            presenter?.onTimeSet(binding.timelineView.currentTimeSec)
        }
        presenter.onSeek(unitId!!)
    }

    /**
     * Locks orientation and restores system bars and decor insets before the default back handling
     * pops the screen.
     */
    override fun handleBack(): Boolean {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        activity?.window?.let {
            WindowCompat.setDecorFitsSystemWindows(it, true)
            WindowInsetsControllerCompat(it, view!!).show(WindowInsetsCompat.Type.systemBars())
        }
        return super.handleBack()
    }

    /**
     * Camera, unit, channel, timeline, stream link, stopped, cut mode and start time go into args;
     * map and app bar visibility go into the saved view state.
     */
    companion object {
        private const val KEY_CAMERA_NAME = "KEY_CAMERA_NAME"
        private const val KEY_STREAM_LINK = "KEY_STREAM_LINK"
        private const val KEY_UNIT_ID = "KEY_UNIT_ID"
        private const val KEY_CHANNEL_ID = "KEY_CHANNEL_ID"
        private const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        private const val KEY_IS_CUT_MODE = "KEY_IS_CUT_MODE"
        private const val KEY_TIME_TO_START = "KEY_TIME_TO_START"
        private const val KEY_MAP_IS_SHOWN = "KEY_MAP_IS_SHOWN"
        private const val KEY_SHOULD_SHOW_MAP = "KEY_SHOULD_SHOW_MAP"
        private const val KEY_APP_BAR_VISIBLE = "KEY_APP_BAR_VISIBLE"
        private const val KEY_TIMELINE = "KEY_TIMELINE"
        private const val KEY_TIMELINE_ZONE = "KEY_TIMELINE_ZONE"
    }
}
