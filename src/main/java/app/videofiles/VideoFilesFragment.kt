/*
 * Shows a two-column grid of recorded video files for one unit, with a timeline and an optional
 * map whose unit marker follows the playback position. Constructor values are mirrored into args
 * so the Bundle constructor can rebuild the screen. Each visibility change asks the presenter for
 * settings, and its answer arrives in showSettings, which builds the adapter and runs
 * applyStreamFilter to compute filteredFiles. Timeline callbacks then seek, reset or start the
 * view holders found at adapter positions matching filteredFiles indexes. The fields isPaused,
 * playbackPosition, segmentStart and loadedIndexes carry playback state between these callbacks.
 */
package app.videofiles

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alert.StatusView as BaseMvpView
import app.alert.ViewStateScreen
import app.extensions.gone
import app.extensions.invisible
import app.extensions.visible
import app.map.BaseMapController
import app.map.OnMapReadyListener
import app.map.markers.MapUnitMarker
import model.Unit
import model.VideoFilesModel
import app.streams.StreamSettingsController
import app.ui.binding.VideoFilesScreenBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.FenbeFenDomain
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.MainActivity
import java.util.NoSuchElementException
import app.videosettings.getName
import app.videosettings.id

class VideoFilesFragment(
    private var unitModel: Unit?,
    private val titleTime: String,
    private val files: List<VideoFilesModel>
) : ViewStateScreen<VideoSettingsView, VideoSettingsPresenter, WelmeRixState>(), VideoSettingsView,
    OnMapReadyListener, StreamSettingsController.Listener {

    /**
     * Assigned only in showMap, from the child router, so it stays null until the map is first
     * shown and every use is null-safe.
     */
    private var mapController: BaseMapController? = null
    /**
     * Marker created in showUnit; onMapReady centers on it only before the first ready callback.
     */
    private var mapObject: MapUnitMarker? = null
    private lateinit var binding: VideoFilesScreenBinding
    private var adapter: VideoFilesAdapter? = null
    private var mapReady = false
    /**
     * Set by showMap and hideMap; gates position updates in onMapReady and onRestoreViewState, and
     * is passed on when a file is opened.
     */
    private var mapEnabled = true
    private var streamsSettings: UnitStreamsSettings? = null
    /**
     * Pairs of (adapter position, channel id) for views that were playing when the screen went to
     * background; saved as JSON in onSaveViewState.
     */
    private var selectedRanges: MutableList<Pair<Int, Int>> = mutableListOf()
    private var isPaused = true
    /**
     * Last timeline position in seconds, from the step and stop-drag listeners.
     */
    private var playbackPosition = 0L
    /**
     * Start time of the file matched in seekTimeline; subtracted from playbackPosition to get the
     * offset inside each file.
     */
    private var segmentStart = 0L
    /**
     * File duration in whole seconds, from the millisecond duration passed to seekTimeline.
     */
    private var playbackOffsetSec = 0L
    /**
     * Files whose cameras are visible, in the order of files; index i is meant to match adapter
     * position i after replaceItems.
     */
    private var filteredFiles: List<VideoFilesModel> = emptyList()
    private var inBackground = false
    /**
     * Indexes reported by seek callbacks since the last drag ended; when its size reaches
     * filteredFiles.size the preview progress bar is hidden.
     */
    private val loadedIndexes: MutableList<Int> = mutableListOf()

    /**
     * Rebuilds the screen from args written by init; KEY_TITLE_TIME and KEY_FILES must be present
     * or the !! throws, while filtered files and the background flag fall back to empty and false.
     */
    constructor(args: Bundle) : this(
        unitModel = args.getParcelable<Parcelable>(KEY_UNIT_MODEL) as? Unit,
        titleTime = args.getString(KEY_TITLE_TIME)!!,
        files = args.getParcelableArray(KEY_FILES)?.map { it as VideoFilesModel }!!
    ) {
        filteredFiles = args.getParcelableArray(KEY_FILTERED_FILES)?.map { it as VideoFilesModel } ?: emptyList()
        inBackground = args.getBoolean(KEY_IS_IN_BACKGROUND, false)
    }

    /**
     * Runs for both constructors before the secondary body, so args always hold the three primary
     * values; isPaused defaults to true when no stopped flag was saved.
     */
    init {
        args.putParcelable(KEY_UNIT_MODEL, unitModel)
        args.putString(KEY_TITLE_TIME, titleTime)
        args.putParcelableArray(KEY_FILES, files.toTypedArray())
        isPaused = args.getBoolean(KEY_IS_STOPPED, true)
    }

    override fun createPresenter(): VideoSettingsPresenter {
        return component.videoFilesPresenter()
    }

    override fun createViewState(): WelmeRixState {
        return WelmeRixState()
    }

    /**
     * Units without a position are ignored. The first unit becomes unitModel, and later calls only
     * copy the position onto it.
     */
    override fun showUnit(value: Unit) {
        value.position ?: return

        if (unitModel == null) unitModel = value else unitModel?.position = value.position

        // Nothing happens when no map controller exists or no marker is returned; otherwise the
        // new marker is selected, added and centered.
        mapController?.createUnitMarker(unitModel!!, true)?.let { mapObject ->
            this.mapObject = mapObject
            mapObject.setSelected(true)
            mapController?.addUnitMarker(mapObject)
            mapController?.centerOnUnitMarker(mapObject, true)
        }
    }

    /**
     * Uses the same presenter request as onVisibilityChanged and needs unitModel to be non-null.
     */
    override fun refreshFiles() {
        presenter.getVisibilitySettings(unitModel!!.id, titleTime)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        binding = VideoFilesScreenBinding.inflate(inflater, container, false)
        binding.streamSettingsButton.setOnClickListener(this::onRequestStreamsClick)
        binding.toolbar.setTitle(titleTime)
        binding.toolbar.setNavigationOnClickListener(this::onBackClick)
        binding.playIcon.setOnClickListener(this::onWatchFilesClick)
        binding.pauseIcon.setOnClickListener(this::onPlayClick)
        // Each timeline step both moves the unit on the map through the presenter and records the
        // current position.
        binding.timelineView.setOnPlaybackStepListener { step ->
            presenter?.updateUnitPosition(step)
            playbackPosition = step
        }
        binding.timelineView.setDebounceFactor(100)
        // After a drag ends, each bound holder seeks to the offset inside its file: with
        // playbackPosition 1030 and segmentStart 1000 it seeks to 30. loadedIndexes is cleared
        // first so only this drag's callbacks count, and the progress bar is shown only while
        // paused.
        binding.timelineView.setOnStopDragListener { secPassed ->
            playbackPosition = secPassed
            loadedIndexes.clear()
            if (view != null && isPaused) {
                binding.filePreviewProgressBar.visible()
            }
            filteredFiles.forEachIndexed { index, item ->
                val viewHolder = binding.videoFilesRecycler.findViewHolderForAdapterPosition(index) as? VideoFilesAdapter.VideoHolder
                viewHolder?.seekTo((playbackPosition - segmentStart).toInt(), item.channelId
                ) { index ->
                    loadedIndexes.add(index)
                    if (view != null && loadedIndexes.size == filteredFiles.size) {
                        binding.filePreviewProgressBar.gone()
                    }
                }
            }
            // Playback resumes after the drag if it was running.
            if (!isPaused) {
                binding.timelineView.play()
            }
        }
        // At the end of the timeline the position rewinds to segmentStart, holders are reset and
        // the UI switches to paused.
        binding.timelineView.setOnTimelineFinishListener {
            playbackPosition = segmentStart
            filteredFiles.forEachIndexed { index, _ ->
                val viewHolder = (binding.videoFilesRecycler.findViewHolderForAdapterPosition(index) as? VideoFilesAdapter.VideoHolder)
                viewHolder?.reset()
            }
            updatePlayIcons(true)
            binding.timelineView.pause()
        }
        // Keeps videos hidden when the screen is rebuilt in background state.
        if (inBackground) binding.videoFilesRecycler.gone() else binding.videoFilesRecycler.visible()
        binding.root.setPadding(0, 0, 0, MainActivity.getBottomInset())
        return binding.root
    }

    /**
     * The settings request is sent even before a view exists; only the recycler toggle needs the
     * view.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        presenter.getVisibilitySettings(unitModel!!.id, titleTime)
        view ?: return
        if (inBackground) binding.videoFilesRecycler.gone() else binding.videoFilesRecycler.visible()
    }

    /**
     * Each time the screen is shown, its files and stream settings are (re)loaded.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        onVisibilityChanged(true)
    }

    /**
     * The adapter is recreated on every call, even without a view. Its open-file callback passes
     * the current timeline progress, or 0 without a view, plus the map and pause state. Its second
     * callback routes a channel id and duration to seekTimeline.
     */
    override fun showSettings(settings: UnitStreamsSettings?, isMapEnabled: Boolean) {
        adapter = VideoFilesAdapter(unitModel!!, {
            val currentTimeSec = view?.let { binding.timelineView.currentProgress } ?: 0
            presenter.openVideoFiles(it, unitModel!!, mapEnabled, currentTimeSec, isPaused)
        }, { fileName, duration -> seekTimeline(fileName, duration) }, { showMessage(it) })
        view ?: return
        binding.videoFilesRecycler.layoutManager = GridLayoutManager(activity, SPAN_COUNT)
        binding.videoFilesRecycler.adapter = adapter
        // Disabling the item animator avoids change animations when items are replaced.
        binding.videoFilesRecycler.itemAnimator = null
        binding.videoFilesRecycler.isFocusableInTouchMode = false
        binding.videoFilesRecycler.isFocusable = false
        // Scrolls back to the top whenever items are inserted, for example after replaceItems.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                binding.videoFilesRecycler.scrollToPosition(0)
            }
        })
        binding.filePreviewProgressBar.visible()
        // The filter runs with the new settings before streamsSettings is updated.
        applyStreamFilter(settings, isMapEnabled)
        streamsSettings = settings
    }

    override fun hideDialog() {
        super<VideoSettingsView>.hideDialog()
    }

    /**
     * Called by StreamSettingsController; the new settings are kept, saved through the presenter
     * and applied at once.
     */
    override fun onStreamsChanged(unitId: Long, streamSettings: UnitStreamsSettings) {
        streamsSettings = streamSettings
        presenter.saveVisibilitySettings(unitId, titleTime, streamSettings)
        applyStreamFilter(streamSettings)
    }

    /**
     * fileName holds a channel id. The first filtered file on that channel sets segmentStart and
     * the window; a duration of 90500 ms gives 90 s, so both the timeline and the location request
     * cover startTime to startTime + 90. With no matching file it throws NoSuchElementException.
     */
    private fun seekTimeline(fileName: Int, duration: Long) {
        view ?: return
        binding.filePreviewProgressBar.gone()
        for (item in filteredFiles) {
            if (item.channelId == fileName) {
                segmentStart = item.startTime
                playbackOffsetSec = duration / 1000
                presenter.loadUnitLocations(unitModel!!.id, item.startTime, item.startTime + playbackOffsetSec)
                binding.timelineView.setData(
                    FenbeFenDomain(
                        item.startTime, item.startTime, item.startTime + playbackOffsetSec,
                        listOf(TimelineSegmentDomain(item.startTime, item.startTime + playbackOffsetSec))
                    ).also {
                        it.setTimeZone(unitModel!!.timeZone)
                    }
                )
                return
            }
        }
        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    /**
     * The condition is true when settings or camerasList is null (any is then skipped and null !=
     * false) or when a visible camera has the file's channel. With a non-null list, files on
     * hidden or unlisted channels are dropped.
     */
    private fun applyStreamFilter(settings: UnitStreamsSettings?, isMapEnabled: Boolean = false) {
        view ?: return
        val filteredList = mutableListOf<VideoFilesModel>()
        // Without camera settings every file is shown
        files.forEach { item ->
            if (settings?.camerasList?.any { it.id == item.channelId && it.isVisible } != false) {
                filteredList.add(item)
            }
        }
        filteredFiles = filteredList
        // Stored in args so the Bundle constructor restores the filtered list.
        args.putParcelableArray(
            KEY_FILTERED_FILES,
            filteredFiles.toTypedArray()
        )
        // The map is hidden only when the flag is explicitly false. showMap runs 300 ms later on
        // the main looper and checks the view again, so a detach in between skips it.
        if (settings?.isMainMapVisible == false) {
            hideMap()
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                showMap()
            }, 300)
        }
        // With no visible files the footer is disabled, the progress bar hidden and the timeline
        // stopped.
        if (filteredFiles.isNotEmpty()) {
            binding.footerDisabler.gone()
        } else {
            binding.filePreviewProgressBar.gone()
            binding.footerDisabler.visible()
            binding.timelineView.stop()
        }
        adapter?.replaceItems(filteredFiles)
    }

    /**
     * mapReady stays false until this first call, so the marker is centered only once; afterwards
     * the current timeline second is pushed so the marker matches playback.
     */
    override fun onMapReady() {
        mapController?.let {
            it.setTrafficLayer(false)
            it.setButtonsVisible(false)
            if (!mapReady) mapObject?.let { mo -> it.centerOnUnitMarker(mo, true) }
            it.setMapPadding(0, 0, 0, 0)
            it.setAddressVisible(true)
        }
        mapReady = true
        if (mapEnabled) {
            val secPassed = binding.timelineView.currentTimeSec
            presenter?.updateUnitPosition(secPassed)
        }
    }

    private fun showMap() {
        view ?: return
        binding.mapContainer.visible()
        // The map root is created once and later found by its tag, so repeated calls reuse the
        // same controller and only re-register this screen as its ready listener.
        val childRouter = getChildRouter(binding.mapContainer).setPopsLastView(false)
        if (!childRouter.hasRootController()) childRouter.setRoot(RouterTransaction.with(BaseMapController(false)).tag(LIVE_MAP_CHILD_TAG))
        mapController = (childRouter.getControllerWithTag(LIVE_MAP_CHILD_TAG) as BaseMapController)
            .also {
                it.setListener(null)
                it.setOnMapReadyListener(this)
            }
        mapEnabled = true
        // Another 300 ms delay before enabling the map's block screen.
        Handler(Looper.getMainLooper()).postDelayed({
            resumeMapPlayback()
        }, 300)
    }

    private fun hideMap() {
        view ?: return
        binding.mapContainer.gone()
        mapEnabled = false
    }

    private fun resumeMapPlayback() {
        mapController?.setBlockScreenEnabled(true)
    }

    /**
     * Enabling forwards visibility to the map's top controller and shows videos; disabling records
     * and stops playing views, stops the timeline and hides videos. Both branches store the
     * background flag in args so a rebuilt screen keeps it.
     */
    override fun setBlockScreenEnabled(isEnabled: Boolean) {
        view ?: return
        if (isEnabled) {
            notifyChildViewVisibility(isEnabled)
            binding.videoFilesRecycler.visible()
            args.putBoolean(KEY_IS_IN_BACKGROUND, false)
            inBackground = false
        } else {
            updateSelectedRanges()
            binding.timelineView.stop()
            binding.videoFilesRecycler.gone()
            args.putBoolean(KEY_IS_IN_BACKGROUND, true)
            inBackground = true
        }
    }

    /**
     * The list is cleared before the view check, so it stays empty without a view. Each found view
     * that is playing is recorded with its channel id, and every found view is stopped.
     */
    private fun updateSelectedRanges() {
        selectedRanges.clear()
        view ?: return
        val lastIndex = binding.videoFilesRecycler.adapter?.itemCount!!
        for (i in 0..lastIndex) {
            val viewHolder = binding.videoFilesRecycler.findViewHolderForAdapterPosition(i) as? VideoFilesAdapter.VideoHolder
            val view = viewHolder?.binding?.videoFilesView
            val chId = view?.getChId()
            if (view != null && view.isPlaying()) {
                selectedRanges.add(Pair(i, chId!!))
            }
            view?.stopPlayback()
        }
        binding.videoFilesRecycler.gone()
    }

    /**
     * Uses stored settings if present; otherwise builds one camera per file, named from the unit's
     * camera with the same id, or the cam string followed by a space and the channel id, with the
     * map flag taken from mapEnabled.
     */
    private fun onRequestStreamsClick(view: View) {
        val uiSettings = streamsSettings ?: run {
            val cameras = mutableListOf<StreamCamera>()
            files.forEachIndexed { _, file ->
                cameras.add(StreamCamera(file.channelId,
                    unitModel?.videoSettings?.cameras
                        ?.firstOrNull { it.id == file.channelId }
                        ?.getName(activity!!)
                        ?: (activity!!.getString(R.string.cam) + " " + file.channelId)))
            }
            UnitStreamsSettings(mapEnabled, cameras)
        }
        requestVideoStreams(unitModel!!.id, uiSettings)
    }

    /**
     * Pushes the settings screen with this as its listener, fading in both directions; changes
     * come back through onStreamsChanged.
     */
    private fun requestVideoStreams(unitId: Long, settings: UnitStreamsSettings) {
        router.pushController(RouterTransaction.with(
            StreamSettingsController(unitId, settings, this))
            .pushChangeHandler(FadeChangeHandler(false))
            .popChangeHandler(FadeChangeHandler(true)))
    }

    private fun onBackClick(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Starts every bound holder on its file, logs the event, switches to the pause icon and starts
     * the timeline.
     */
    private fun onWatchFilesClick(view: View) {
        filteredFiles.forEachIndexed { index, item ->
            val viewHolder = binding.videoFilesRecycler.findViewHolderForAdapterPosition(index) as? VideoFilesAdapter.VideoHolder
            viewHolder?.startStream(item)
        }
        presenter.trackEvent("watch_video_files")
        updatePlayIcons(false)
        binding.timelineView.play()
    }

    /**
     * Stops every bound holder, switches to the play icon and pauses the timeline.
     */
    private fun onPlayClick(view: View) {
        filteredFiles.forEachIndexed { index, item ->
            val viewHolder = binding.videoFilesRecycler.findViewHolderForAdapterPosition(index) as? VideoFilesAdapter.VideoHolder
            viewHolder?.stopPlayback()
        }
        updatePlayIcons(true)
        binding.timelineView.pause()
    }

    private fun updatePlayIcons(showPlayIcon: Boolean) {
        // The pause and play icons always have opposite visibility, and isPaused follows the play
        // icon.
        if (showPlayIcon) binding.pauseIcon.invisible()
        else binding.pauseIcon.visible()

        if (showPlayIcon) {
            binding.playIcon.visible()
            isPaused = true
        } else {
            binding.playIcon.invisible()
            isPaused = false
        }
    }

    /**
     * Saved only when some views were playing, as JSON through Gson.
     */
    override fun onSaveViewState(view: View, outState: Bundle) {
        if (selectedRanges.isNotEmpty()) {
            outState.putString(KEY_PLAYING_VIEWS, Gson().toJson(selectedRanges))
        }
    }

    /**
     * The list is replaced only when a non-empty string was saved; the unit position is then
     * resynced if the map is enabled.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        val playingViews = savedViewState.getString(KEY_PLAYING_VIEWS)
        if (!playingViews.isNullOrEmpty()) {
            selectedRanges = Gson()
                .fromJson<MutableList<Pair<Int, Int>>>(
                    playingViews,
                    object : TypeToken<List<Pair<Int, Int>>>() {}.type
                )
        }
        if (mapEnabled) {
            presenter?.updateUnitPosition(binding.timelineView.currentTimeSec)
        }
    }

    /**
     * Forwards only when the map router has a backstack whose top controller is a BaseMvpView;
     * otherwise nothing happens.
     */
    private fun notifyChildViewVisibility(isVisible: Boolean) {
        view ?: return
        val mapChildRouter = getChildRouter(binding.mapContainer)
        val childList = mapChildRouter.backstack
        if (childList.isNotEmpty()) {
            val statusView = childList.last().controller
            if (statusView is BaseMvpView) statusView.setBlockScreenEnabled(isVisible)
        }
    }

    override fun setDarkModeEnabled(enabled: Boolean) {
        super<VideoSettingsView>.setDarkModeEnabled(enabled)
    }

    /**
     * Returns the live list itself, so callers see later changes.
     */
    fun getLoadedIndexes() = loadedIndexes

    companion object {
        /**
         * Column count of the grid.
         */
        private const val SPAN_COUNT = 2
        private const val KEY_UNIT_MODEL = "key_unit"
        private const val KEY_TITLE_TIME = "KEY_TITLE_TIME"
        private const val KEY_FILES = "KEY_FILES"
        private const val KEY_FILTERED_FILES = "KEY_FILTERED_FILES"
        private const val KEY_IS_STOPPED = "KEY_IS_STOPPED"
        private const val KEY_IS_IN_BACKGROUND = "KEY_IS_IN_BACKGROUND"
        private const val KEY_PLAYING_VIEWS = "KEY_PLAYING_VIEWS"
        /**
         * Used both to set and to look up the map root in showMap, so both uses must share this
         * value.
         */
        private const val LIVE_MAP_CHILD_TAG = "LiveStreamMapController222"
    }
}
