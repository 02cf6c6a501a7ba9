/*
 * Plays one recorded video full screen, with a timeline scrubber and a small draggable map that
 * shows the unit's position. onCreateView inflates the binding and wires up the timeline, title
 * and map style. The first onAttach runs onResume, which prepares the VideoView through
 * prepareVideo; the prepared callback may seek using the timeline's position-to-time mapping, then
 * either starts playback or stays paused. Each timeline playback step asks the presenter for the
 * unit at that time, and showUnit puts its marker on a child BaseMapController hosted in
 * mapContainer. onSaveViewState writes the playback state to args, and onRestoreViewState reads it
 * back and prepares the player again.
 */
package app.videofiles

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import app.map.BaseMapController
import app.map.OnMapReadyListener

import ch.twotrack.twotrackgpstracking.R

import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.FenbeFenDomain

import model.Unit as UnitInfoView
import model.VideoFilesModel

import com.bluelinelabs.conductor.RouterTransaction

import tl.adjustVideoSize
import tl.dpToPx
import tl.fadeIn
import tl.fadeOut
import tl.getDimenPx
import tl.hide
import tl.lockLandscape
import tl.restoreSystemBars
import tl.show
import tl.unlockOrientation

import app.ui.binding.VideoFilesFullScreenBinding

import app.alert.ViewStateScreen

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoFilesFullScreenController : ViewStateScreen<UnitVideoView, UnitVideoPresenter, ViewState>,
    UnitVideoView, OnMapReadyListener {

    /**
     * Time of the last timeline drag stop or playback step, in the same seconds unit as
     * videoFiles.startTime; written to args on save.
     */
    private var timeToStart: Long = 0L
    /**
     * Mirrors the play/pause icon state and is set only by updatePlayPauseIcons; while true, a
     * timeline drag stop does not restart the timeline animation.
     */
    private var isStopped: Boolean = false

    private var isDragging = false
    private var isTouchLocked = false
    /**
     * While true, map dragging, snapping and sliding keep the map clear of the footer and
     * timeline.
     */
    private var controlsVisible = true
    private var videoFiles: VideoFilesModel? = null
    private var unitModel: UnitInfoView? = null
    private lateinit var binding: VideoFilesFullScreenBinding
    private var startPaused = true
    private var showMap = true
    /**
     * Timeline progress position to resume from; 0 means play from the beginning of the file.
     */
    private var startProgress = 0
    private var mapController: BaseMapController? = null
    /**
     * The first unit shown is kept, and later calls copy only their position into it, so every
     * marker is built from the same model.
     */
    private var pendingUnitModel: UnitInfoView? = null

    /**
     * Offsets between the overlay position and the finger at ACTION_DOWN, so the map keeps its
     * grip point instead of jumping under the finger.
     */
    private var touchOffsetX = 0f
    private var touchOffsetY = 0f

    private var dragAnchor = 0
    /**
     * Restored from args, where onSaveViewState stores the video start time; used as the base time
     * when seeking after a restore.
     */
    private var eventTime: Long? = null

    /**
     * Pauses the timeline animation together with the video so the scrubber stops at the same
     * frame; it does nothing when no view is attached.
     */
    private fun pausePlayback() {
        if (view == null) return
        binding.videoView.pause()
        binding.timelineView.stopAnimation()
    }

    /**
     * Reads the app bar flag written by onSaveViewState (default true) and applies it to the app
     * bar, footer and timeline alike, so all three come back together.
     */
    private fun restoreBarsVisibility(savedViewState: Bundle, view: View) {
        val appBarVisible = savedViewState.getBoolean("KEY_APP_BAR_VISIBLE", true)
        binding.appBar.visibility = if (appBarVisible) View.VISIBLE else View.GONE
        binding.footer.visibility = if (appBarVisible) View.VISIBLE else View.GONE
        binding.timelineView.visibility = if (!appBarVisible) View.GONE else View.VISIBLE
    }

    private fun startPlayback() {
        if (view == null) {
            return
        }
        binding.videoView.start()
        binding.timelineView.startAnimation()
    }

    /**
     * Converts a timeline progress position to a time in seconds, subtracts the base time and
     * seeks in milliseconds. Example: a position mapping to 1000130 with time 1000100 gives an
     * offset of 30 and seekTo(30000).
     */
    private fun seekVideoTo(position: Int, time: Long) {
        if (view == null) {
            return
        }

        val epochTimeSec = binding.timelineView.positionToTime(position)
        val offset = (epochTimeSec - time).toInt()
        binding.videoView.seekTo(offset * 1000)
    }

    /**
     * A tap on the video toggles the controls according to the app bar's current visibility,
     * unless touches are locked.
     */
    private fun bindVideoClick() {
        binding.videoView.setOnClickListener { _ ->
            if (isTouchLocked) return@setOnClickListener
            if (binding.appBar.visibility == View.VISIBLE) {
                hideControls()
            } else {
                showControls()
            }
        }
    }

    private fun bindButtons(view: View) {
        // Close always hides the map, while the toggle flips it according to whether the map
        // border is currently visible.
        binding.mapClose.setOnClickListener {
            updateMapTint(it.context, false)
        }
        binding.mapToggle.setOnClickListener { view ->
            val isMapVisible = binding.mapBorder?.visibility == View.VISIBLE
            updateMapTint(view.context, !isMapVisible)
        }
    }

    private fun bindMapDragListener(view: View) {
        // The transparent clicker overlay takes the gesture and moves the map with it. The
        // listener always returns true so it receives the whole gesture. On release, the map snaps
        // to the nearest corner.
        binding.mapContainerClicker.setOnTouchListener { v, event ->
            val mapMeta = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
            // Vertical bounds come from the border's position minus its margins; the lower bound
            // also subtracts the overlay height so the map stays inside the border.
            val minMapContainerY = binding.mapBorder.y - mapMeta.topMargin
            val maxMapContainerY = binding.mapBorder.y + binding.mapBorder.measuredHeight - mapMeta.bottomMargin - v.measuredHeight
            val maxContainerX = binding.mapBorder.width - v.width.toFloat()

            // The footer height is used in both shifts: the top clearance is footer plus margin,
            // and the bottom clearance is footer plus timeline plus margin.
            val topShift = binding.footer.height
            val bottomShift = binding.timelineView.height

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchOffsetX = v.x - event.rawX
                    touchOffsetY = v.y - event.rawY
                    dragAnchor = 0
                    isDragging = true
                }

                MotionEvent.ACTION_MOVE -> {
                    var newY = event.rawY + touchOffsetY
                    var newX = event.rawX + touchOffsetX

                    // Example at density 2 with footer 56 px and timeline 80 px: the 8 dp margin
                    // becomes 16 px, so shiftTop is 72 and shiftBottom is 152; both are 0 while
                    // the controls are hidden.
                    val shiftTop = if (controlsVisible) topShift + dpToPx(DEFAULT_DP_MARGIN.toFloat()) else 0
                    val shiftBottom = if (controlsVisible) topShift + bottomShift + dpToPx(DEFAULT_DP_MARGIN.toFloat()) else 0
                    // Manual clamping
                    if (newY < minMapContainerY + shiftTop) {
                        newY = minMapContainerY + shiftTop
                    } else if (newY > maxMapContainerY - shiftBottom) {
                        newY = maxMapContainerY - shiftBottom
                    }

                    // Horizontal position is clamped to the range from 0 to the border width minus
                    // the overlay width.
                    if (newX < 0) {
                        newX = 0f
                    } else if (newX > maxContainerX) {
                        newX = maxContainerX
                    }
                    // The map and the overlay get the same translation so the touch area stays
                    // exactly over the map.
                    for (view in listOf(binding.mapContainer, v)) {
                        view.translationY = newY
                        view.translationX = newX
                    }
                }

                MotionEvent.ACTION_UP -> {
                    // Side and half are judged from the overlay's centre. isTopAlign is true when
                    // the centre is at or below the vertical midpoint, and those releases snap to
                    // maxMapContainerY, the lower bound.
                    val isRightAlign =
                        v.x + v.width / 2 >= (binding.mapBorder.width - mapMeta.marginEnd) / 2
                    val isTopAlign = v.y + v.height / 2 >= (binding.mapBorder.measuredHeight - mapMeta.bottomMargin) / 2
                    when {
                        // Each of the four cases snaps to one corner. The offset passed in takes
                        // effect only while the controls are visible, which keeps the snapped map
                        // off the bars.
                        isRightAlign && isTopAlign -> {
                            animateMapPosition(
                                view,
                                maxContainerX,
                                maxMapContainerY,
                                -topShift - bottomShift - dpToPx(DEFAULT_DP_MARGIN.toFloat())
                            )
                        }

                        isRightAlign && !isTopAlign -> {
                            animateMapPosition(view, maxContainerX, minMapContainerY, topShift + dpToPx(DEFAULT_DP_MARGIN.toFloat()))
                        }

                        !isRightAlign && isTopAlign -> {
                            animateMapPosition(
                                view,
                                0f,
                                maxMapContainerY,
                                -topShift - bottomShift - dpToPx(DEFAULT_DP_MARGIN.toFloat())
                            )
                        }

                        else -> {
                            animateMapPosition(view, 0f, minMapContainerY, topShift + dpToPx(DEFAULT_DP_MARGIN.toFloat()))
                        }
                    }
                    isDragging = false
                }
            }
            true
        }
    }

    private fun setupTimeline() {
        // Pause shows the play icon and stops playback; play does the reverse. Icon state and
        // isStopped stay in step through updatePlayPauseIcons.
        binding.pauseIcon.setOnClickListener {
            updatePlayPauseIcons(true)
            pausePlayback()
        }

        binding.playIcon.setOnClickListener {
            updatePlayPauseIcons(false)
            startPlayback()
        }

        // A drag stop seeks to its offset from the video start in milliseconds, e.g. newTime
        // start+45 seeks to 45000, and resumes the animation only when playback is not stopped.
        binding.timelineView.setOnStopDragListener { newTime ->
            timeToStart = newTime
            binding.videoView.seekTo((timeToStart - videoFiles!!.startTime).toInt() * 1000)
            if (!isStopped) {
                binding.timelineView.startAnimation()
            }
        }

        // Each playback step asks the presenter for the unit at that time; the answer comes back
        // through showUnit.
        binding.timelineView.setOnPlaybackStepListener { time ->
            (presenter as UnitVideoPresenter?)?.loadUnitVideo(time)
            timeToStart = time
        }

        // At the end of the timeline the time resets to the start, playback pauses, the player
        // seeks to 1 ms and the play icon is shown.
        binding.timelineView.setOnTimelineFinishListener {
            timeToStart = videoFiles!!.startTime
            pausePlayback()
            binding.videoView.seekTo(1)
            updatePlayPauseIcons(true)
        }

        binding.timelineView.setDebounceFactor(100)

        // Needs videoFiles and unitModel, which both constructors set. The data uses the start
        // time for the first two arguments and one segment spanning the recording; e.g. start 1000
        // and duration 60 give a segment from 1000 to 1060.
        val timelineData = FenbeFenDomain(
            videoFiles!!.startTime,
            videoFiles!!.startTime,
            videoFiles!!.startTime + videoFiles!!.duration, listOf(
                TimelineSegmentDomain(
                    videoFiles!!.startTime,
                    videoFiles!!.startTime + videoFiles!!.duration
                )
            )
        )
        timelineData.setTimeZone(unitModel!!.getTimeZone())
        binding.timelineView.setData(timelineData)
    }

    /**
     * Fades the bars in over 300 ms, then slides the map clear of them. A map in the lower half
     * goes to root height minus footer, map, timeline and margin; otherwise it goes just below the
     * footer plus margin.
     */
    private fun showControls() {
        if (view == null) return
        controlsVisible = true
        fadeIn(binding.appBar, 300)
        fadeIn(binding.footer, 300)
        fadeIn(binding.timelineView, 300)
        val mapMeta = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        val isTopAlign = (binding.mapContainer.y + binding.mapContainer.height / 2) >= (binding.mapBorder.measuredHeight - mapMeta.bottomMargin) / 2
        if (isTopAlign) {
            slideContentTo((binding.root.height - binding.footer.height).toFloat() - binding.mapContainer.height - binding.timelineView.height - dpToPx(DEFAULT_DP_MARGIN.toFloat()))
        } else {
            slideContentTo(binding.footer.height.toFloat() + dpToPx(DEFAULT_DP_MARGIN.toFloat()))
        }
    }

    /**
     * Used as the prepared callback; starts the timeline animation together with the video so both
     * advance from the same point.
     */
    private fun startVideoPlayback() {
        if (view == null) {
            return
        }
        binding.videoView.start()
        binding.timelineView.startAnimation()
    }

    /**
     * Shows the play icon, then removes the error listener set in prepareVideo before clearing the
     * URI and stopping. This keeps that listener from running for this player afterwards.
     */
    private fun releaseVideo() {
        if (view == null) return
        updatePlayPauseIcons(true)
        binding.videoView.setOnErrorListener(null)
        binding.videoView.setVideoURI(null)
        binding.videoView.stopPlayback()
        binding.progress.visibility = View.GONE
    }

    /**
     * False until the first onAttach, which separates the first showing from a return to this
     * screen.
     */
    private var resumed = false

    /**
     * The first showing prepares the player (onResume); coming back to the screen only sets the
     * map up again (onVisible), the player having been prepared by onResume or onRestoreViewState.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        if (resumed) {
            onVisible(true)
        } else {
            resumed = true
            onResume()
        }
    }

    /**
     * Rebuilds the map UI on every return: it re-sizes the containers, re-binds the listeners and
     * loads the map again.
     */
    override fun onVisible(isBack: Boolean) {
        view?.let { setupMapUi(it) }
    }

    /**
     * The toggle is dimmed while the map shows and white while it is hidden. The flag is stored so
     * onSaveViewState can persist it.
     */
    private fun updateMapTint(context: Context, showMap: Boolean) {
        if (view == null) return
        if (showMap) {
            binding.mapToggle.imageTintList =
                ContextCompat.getColorStateList(context, R.color.alpha_white_54)
            fadeIn(binding.mapBorder, 150)
        } else {
            binding.mapToggle.imageTintList = ContextCompat.getColorStateList(context, R.color.white)
            fadeOut(binding.mapBorder, 150)
        }
        this.showMap = showMap
    }

    /**
     * showStop true is the paused state: the play icon is shown, the pause icon is hidden and
     * isStopped becomes true.
     */
    private fun updatePlayPauseIcons(showStop: Boolean) {
        if (showStop) {
            binding.pauseIcon.hide()
            binding.playIcon.show()
        } else {
            binding.pauseIcon.show()
            binding.playIcon.hide()
        }
        isStopped = showStop
    }

    /**
     * Moves the map and its overlay to an absolute y over 300 ms, keeping them aligned.
     */
    private fun slideContentTo(y: Float) {
        if (view == null) return
        binding.mapContainer.animate().y(y).setDuration(300).start()
        binding.mapContainerClicker.animate().y(y).setDuration(300).start()
    }

    /**
     * Animates the translation properties starting from the current x and y, so the target is
     * reached from where the map visually is. The vertical offset is dropped while the controls
     * are hidden.
     */
    private fun animateMapPosition(view: View, x: Float, y: Float, offsetY: Int) {
        val verticalOffset = if (controlsVisible) offsetY.toFloat() else 0f
        val animSet = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(binding.mapContainer, "translationX", binding.mapContainer.x, x),
                ObjectAnimator.ofFloat(
                    binding.mapContainer,
                    "translationY",
                    binding.mapContainer.y,
                    y + verticalOffset
                ),
                ObjectAnimator.ofFloat(binding.mapContainerClicker, "translationX", binding.mapContainerClicker.x, x),
                ObjectAnimator.ofFloat(
                    binding.mapContainerClicker,
                    "translationY",
                    binding.mapContainerClicker.y,
                    y + verticalOffset
                )
            )
            interpolator = LinearInterpolator()
            duration = 300
        }
        animSet.start()
    }

    /**
     * The spinner and the timeline/footer are mutually exclusive: loading hides the timeline and
     * footer, and finishing shows them again.
     */
    private fun setLoadingVisible(visible: Boolean) {
        if (view == null) return
        binding.progress.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) {
            binding.timelineView.show()
        } else {
            binding.timelineView.hide()
        }
        binding.footer.visibility = if (!visible) View.VISIBLE else View.GONE
    }

    /**
     * Fades the bars out, then slides the map to the nearest screen edge: the root bottom minus
     * the map height for the lower half, or 0 otherwise.
     */
    private fun hideControls() {
        if (view == null) return
        controlsVisible = false
        fadeOut(binding.appBar, 300)
        fadeOut(binding.footer, 300)
        fadeOut(binding.timelineView, 300)

        val mapMeta = binding.mapBorder.layoutParams as ViewGroup.MarginLayoutParams
        val isTopAlign = (binding.mapContainer.y + binding.mapContainer.height / 2) >= (binding.mapBorder.measuredHeight - mapMeta.bottomMargin) / 2
        if (isTopAlign) {
            slideContentTo(binding.root.height.toFloat() - binding.mapContainer.height)
        } else {
            slideContentTo(0f)
        }
    }

    /**
     * Acts only when the map is off, hiding the border and whitening the toggle; when the map is
     * on, the layout's default state is kept.
     */
    private fun applyMapStyle() {
        if (!showMap) {
            binding.mapToggle.imageTintList =
                ContextCompat.getColorStateList(activity!!, R.color.white)
            binding.mapBorder.hide()
        }
    }

    /**
     * Sizing runs before the drag listener, whose bounds read the sized views. The map itself
     * loads 300 ms later on the main looper.
     */
    private fun setupMapUi(view: View) {
        sizeMapContainers(view)
        bindMapDragListener(view)
        Handler(Looper.getMainLooper()).postDelayed({
            loadMap(binding.mapContainer)
        }, 300)

        bindButtons(view)
    }

    // Hosts a tagged child map controller inside the given container
    private fun loadMap(mapContainer: ViewGroup) {
        mapContainer.show()
        // The router keeps its last controller on back. The map controller is set as root with a
        // tag and then fetched by that tag, so its click and event listeners are cleared and this
        // screen receives onMapReady.
        getChildRouter(mapContainer)
            .setPopsLastView(false)
            .apply {
                setRoot(RouterTransaction.with(BaseMapController(false)).tag("UnitMapControllerFiles"))
            }
            .getControllerWithTag("UnitMapControllerFiles")
            .let {
                (it as BaseMapController).run {
                    setUnitClickListener(null)
                    setMapEventListener(null)
                    setMapReadyCallback(this@VideoFilesFullScreenController)
                    mapController = this
                }
            }

        // Screen blocking is enabled 500 ms after loading, on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            mapController?.setBlockScreenEnabled(true)
        }, 500L)
    }

    private fun setupTitle() {
        // Uses the display name of the unit's camera whose id matches the video; otherwise it
        // falls back to the cam string plus the camera id.
        val title = unitModel?.videoSettings?.cameras?.find {
            it.getId() == videoFiles!!.cameraId
        }?.getDisplayName(activity!!) ?: (binding.root.context.getString(R.string.cam) + " " + videoFiles!!.cameraId)
        val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

        // The date is formatted in the unit's time zone when one exists; startTime is multiplied
        // by 1000 because Date takes milliseconds.
        unitModel!!.getTimeZone()?.let { sdf.timeZone = it }
        val date = Date(videoFiles!!.startTime * 1000)
        val formattedDate = sdf.format(date)
        binding.toolbar.title = "$title, $formattedDate"

        binding.appBar.bringToFront()
        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Sets the URI and listeners. Once prepared, the video is sized, then the caller's listener
     * runs (seek and/or start), and only then is the loading state cleared.
     */
    private fun prepareVideo(listener: MediaPlayer.OnPreparedListener) {
        if (view == null) {
            return
        }
        binding.videoView.let { s ->
            s.setVideoURI(Uri.parse(videoFiles!!.uri))
            s.setOnPreparedListener { mediaPlayer ->
                s.adjustVideoSize(mediaPlayer!!)
                listener.onPrepared(mediaPlayer)
                setLoadingVisible(false)
            }
            // On an error the loading state ends and returning false lets VideoView show its own
            // error dialog.
            s.setOnErrorListener { _, _, _ ->
                setLoadingVisible(false)
                updatePlayPauseIcons(true)
                false
            }
        }
    }

    private fun sizeMapContainers(view1: View) {
        // The map width is a third of the system display width in landscape, or a third of its
        // height otherwise; e.g. 1920x1080 in landscape gives 640 px. x leaves two 8 dp margins at
        // the right edge.
        val metrics = android.content.res.Resources.getSystem().displayMetrics
        val mapWidth = if (resources!!.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            metrics.widthPixels / 3
        } else {
            metrics.heightPixels / 3
        }

        for (container in listOf(binding.mapContainer, binding.mapContainerClicker)) {
            container.x = (metrics.widthPixels - dpToPx(DEFAULT_DP_MARGIN.toFloat()) - dpToPx(DEFAULT_DP_MARGIN.toFloat())) - mapWidth.toFloat()
            container.y = if (controlsVisible) activity!!.getDimenPx(R.dimen.footer_size) else 0f
            // Both containers get the overlay's layout params object with the new width, so they
            // share one size.
            val layoutParams = binding.mapContainerClicker.layoutParams
            layoutParams.width = mapWidth
            container.layoutParams = layoutParams
            container.clipToOutline = true
        }
    }

    override fun createViewState(): ViewState {
        return ViewState()
    }

    override fun createPresenter(): VideoMapPresenter {
        return component.videoMapPresenter()
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        val isLandscape = resources?.getBoolean(R.bool.is_landscape) == true
        binding.timelineView.setLandscape(isLandscape)

        if (isLandscape) {
            lockLandscape(this)
        } else {
            unlockOrientation(this)
        }

        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * The binding is inflated first because every setup step that follows reads it. System window
     * insets become top and bottom margins on the root and are then consumed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = VideoFilesFullScreenBinding.inflate(inflater, container, false)
        setupTimeline()
        applyMapStyle()
        bindVideoClick()
        setupTitle()

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets
            // Apply the insets as a margin to the view.
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = systemBars.systemWindowInsetBottom
            params.topMargin = systemBars.systemWindowInsetTop
            insets.consumeSystemWindowInsets()
        }
        return binding.root
    }

    /**
     * Releases the player whenever the view is destroyed, so a new view starts from prepareVideo
     * again.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        releaseVideo()
    }

    /**
     * The map flag comes from the saved view state, while playback state comes from args written
     * by onSaveViewState. The player is prepared and seeked to the saved progress, and it starts
     * only if playback was not stopped.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        Log.i("VideoFilesFullScreen", "VideoFilesFullScreenController.onRestoreViewState: ")
        super.onRestoreViewState(view, savedViewState)
        val showMap: Boolean = savedViewState.getBoolean("KEY_SHOW_MAP", true)
        this.showMap = showMap
        applyMapStyle()
        this.isStopped = args.getBoolean("KEY_IS_STOPPED")
        this.timeToStart = args.getLong("KEY_TIME_TO_START")
        this.eventTime = args.getLong("KEY_EVENT_TIME")
        this.startProgress = args.getInt("KEY_CURRENT_PROGRESS")
        restoreBarsVisibility(savedViewState, view)
        setLoadingVisible(true)
        updatePlayPauseIcons(isStopped)
        if (!isStopped) {
            prepareVideo { mediaPlayer ->
                seekVideoTo(startProgress, eventTime ?: 0L)
                startVideoPlayback()
            }
        } else {
            prepareVideo { mediaPlayer ->
                seekVideoTo(startProgress, eventTime ?: 0L)
            }
        }
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putBoolean("KEY_SHOW_MAP", showMap)

        // The app bar state stands for all three bars, which restoreBarsVisibility sets together.
        outState.putBoolean("KEY_APP_BAR_VISIBLE", binding.appBar.visibility == View.VISIBLE)

        // Playback values go into args; the video start is stored as the event time so the
        // restored seek has a base.
        args.putBoolean("KEY_IS_STOPPED", isStopped)
        args.putLong("KEY_TIME_TO_START", timeToStart)
        args.putLong("KEY_EVENT_TIME", videoFiles!!.startTime)
        args.putInt("KEY_CURRENT_PROGRESS", binding.timelineView.currentProgress)
    }

    /**
     * Units without a position are ignored. When the map exists, a marker is built from the kept
     * model, added and centred on each call.
     */
    override fun showUnit(unitModel: UnitInfoView) {
        if (unitModel.position == null) {
            return
        }
        if (pendingUnitModel == null) {
            pendingUnitModel = unitModel
        } else {
            pendingUnitModel!!.position = unitModel.position
        }
        if (mapController != null) {
            val i_ = mapController?.buildUnitMarker(pendingUnitModel!!, true)
            if (i_ != null) {
                i_.setVisible(true)
                mapController?.addUnitMarker(i_)
                mapController?.centerOnUnitMarker(i_, true)
            }
        }
    }

    /**
     * Three start modes: progress 0 prepares and starts from the beginning whatever startPaused
     * is; non-zero progress seeks and either starts or, when startPaused, stays paused. The play
     * icon shows only in that last case.
     */
    override fun onResume() {
        view?.let { setupMapUi(it) }

        // If player must be resumed
        val shouldResume = !startPaused && startProgress != 0
        // If player must be started
        val shouldStart = startProgress == 0
        // If player must be positioned and kept paused
        val shouldResumeAndStart = startPaused && startProgress != 0

        setLoadingVisible(true)
        updatePlayPauseIcons(shouldResumeAndStart)
        if (shouldStart) {
            prepareVideo { mediaPlayer ->
                startVideoPlayback()
            }
        } else if (shouldResume) {
            prepareVideo { mediaPlayer ->
                seekVideoTo(startProgress, videoFiles!!.startTime)
                startVideoPlayback()
            }
        } else if (shouldResumeAndStart) {
            prepareVideo { mediaPlayer ->
                seekVideoTo(startProgress, videoFiles!!.startTime)
            }
        }
    }

    /**
     * Once the map is ready it hides the traffic layer and buttons, fits the zoom with zero
     * padding and shows the address.
     */
    override fun onMapReady() {
        mapController?.let {
            it.setTrafficLayer(false)
            it.setButtonsVisible(false)
            it.zoomToFit(0, 0, 0, 0)
            it.setAddressVisible(true)
        }
    }

    /**
     * Stores the arguments in fields and copies the map flag, video and unit into args so the
     * Bundle constructor can rebuild the screen. startProgress and startPaused are not copied into
     * args.
     */
    constructor(
        videoFilesModel: VideoFilesModel,
        unitModel: UnitInfoView,
        showMap: Boolean,
        startProgress: Int,
        startPaused: Boolean,
    ) : super() {
        this.videoFiles = videoFilesModel
        this.unitModel = unitModel
        this.showMap = showMap
        this.startProgress = startProgress
        this.startPaused = startPaused
        args.putBoolean("KEY_SHOW_MAP", showMap)
        args.putParcelable("KEY_VIDEO_FILES", videoFilesModel)
        args.putParcelable("KEY_UNIT_MODEL", unitModel)
    }

    /**
     * Used when the screen is recreated from args; startPaused keeps its default of true and
     * startProgress its default of 0.
     */
    constructor(args: Bundle) : super(args) {
        this.showMap = args.getBoolean("KEY_SHOW_MAP")
        this.videoFiles = args.getParcelable("KEY_VIDEO_FILES")
        this.unitModel = args.getParcelable("KEY_UNIT_MODEL")
    }


    /**
     * Sets a no-sensor orientation and restores the system bars before the default back handling.
     */
    override fun handleBack(): Boolean {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        restoreSystemBars(this)
        return super.handleBack()
    }

    companion object {
        /**
         * Margin in dp used for map placement, clamping and snapping.
         */
        private const val DEFAULT_DP_MARGIN = 8
    }
}
