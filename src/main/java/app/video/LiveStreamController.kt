/*
 * Fills a RecyclerView of camera tiles from the presenter. On attach it sets the column count from
 * grid mode and asks the presenter to open the unit's streams; the answer arrives through
 * updateStreamsSettings. Only visible cameras get tiles, and each tile asks for its live address
 * when auto-play is on. The last settings received go to the camera chooser, whose answer goes to
 * the presenter to be saved and sent back the same way. Detaching closes the streams, which
 * cancels address requests still running.
 */
package app.video

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.alert.BaseScreen
import app.streams.StreamSettingsController
import app.ui.binding.LiveStreamBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import databinding.ItemVideoStreamBinding
import model.Unit
import streaming.StreamingController

/**
 * The live streams of a unit's cameras, one tile a camera (two columns in grid mode), playing at
 * once when auto-play is on. A tap opens the camera's stream on the whole screen; a long tap
 * chooses the cameras shown, kept for the unit on the device.
 */
class LiveStreamController(args: Bundle) : BaseScreen<VideoStreamsView, VideoStreamsPresenterImpl>(args),
    VideoStreamsView, StreamingController.StoppedListener, StreamSettingsController.Listener {

    /**
     * Null when the arguments hold no unit; then streams are never opened, taps do nothing and
     * tiles never start.
     */
    private val unit: Unit? = args.getParcelable<Parcelable>(KEY_UNIT) as? Unit
    /**
     * Set only between onCreateView and onDestroyView.
     */
    private var binding: LiveStreamBinding? = null
    /**
     * Replaced by each updateStreamsSettings; it still lists hidden cameras for the chooser.
     */
    private var settings = UnitStreamsSettings(true, emptyList())
    private val adapter = StreamsAdapter()

    constructor(unit: Unit?) : this(Bundle().apply { putParcelable(KEY_UNIT, unit) })

    override fun createPresenter(): VideoStreamsPresenterImpl = component.videoStreamsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = LiveStreamBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.mapContainer.visibility = View.GONE
        binding.streamsRecycler.adapter = adapter
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Set on every attach, so the column count follows the grid mode at that time: two columns
        // in grid mode, else one.
        binding?.streamsRecycler?.layoutManager = GridLayoutManager(view.context, if (presenter.isGridMode()) 2 else 1)
        unit?.let { presenter.openUnitStreams(it) }
    }

    override fun onDetach(view: View) {
        unit?.let { presenter.closeUnitStreams(it) }
        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        binding = null
        super.onDestroyView(view)
    }

    override fun updateStreamsSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        settings = unitStreamsSettings
        // Hidden cameras get no tile but stay in settings.
        adapter.cameras = unitStreamsSettings.camerasList.filter { it.isVisible }
        adapter.notifyDataSetChanged()
    }

    override fun onStreamingStopped(unitId: Long, channelId: Int, isPlaying: Boolean) {
        // Whichever channel stopped, the whole camera list is reloaded.
        unit?.let { presenter.refreshUnitStreams(it) }
    }

    override fun onStreamsChanged(unitId: Long, streamSettings: UnitStreamsSettings) {
        // The presenter stores the choice and calls updateStreamsSettings, which redraws the
        // tiles.
        presenter.saveStreamsSettings(unitId, streamSettings)
    }

    /**
     * A blank name falls back to the cam string and the id, e.g. id 3 gives that string followed
     * by " 3".
     */
    private fun name(camera: StreamCamera) = camera.name.ifBlank { "${resources?.getString(R.string.cam)} ${camera.id}" }

    private fun openStream(camera: StreamCamera) {
        val unit = unit ?: return
        // The address arrives later, so opening is skipped if the screen was detached meanwhile.
        presenter.streamUrl(unit.id, camera.id) { url ->
            if (isAttached) component.navigationHandler().openStreaming(url, unit.id, camera.id, name(camera), true, this)
        }
    }

    private fun chooseCameras() {
        val unit = unit ?: return
        router.pushController(
            RouterTransaction.with(StreamSettingsController(unit.id, settings, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private inner class StreamsAdapter : RecyclerView.Adapter<StreamsAdapter.Holder>() {

        var cameras: List<StreamCamera> = emptyList()

        inner class Holder(val binding: ItemVideoStreamBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = cameras.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemVideoStreamBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val camera = cameras[position]
            val tile = holder.binding.videoFilesView
            tile.setChId(camera.id)
            tile.setStreamName(name(camera))
            tile.setOnClickListener { openStream(camera) }
            tile.setOnLongClickListener { chooseCameras(); true }
            val unit = unit ?: return
            // Views are reused, so by the time the address arrives the tile may show another
            // camera; the channel check drops such a late address, and a null one is ignored.
            if (presenter.isAutoPlay()) presenter.streamUrl(unit.id, camera.id) { url ->
                if (url != null && tile.getChId() == camera.id) tile.startStream(camera.id, url) {}
            }
        }

        override fun onViewRecycled(holder: Holder) {
            // Each recycled tile is released before it can be bound to another camera.
            holder.binding.videoFilesView.release()
        }
    }

    companion object {
        private const val KEY_UNIT = "LiveStreamController.unit"
    }
}
