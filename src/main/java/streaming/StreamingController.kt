/*
 * Plays one camera stream in a VideoView inside a Conductor controller. The constructor stores its
 * values in the args bundle, so they survive recreation, and isPlaying is written back to args on
 * every play or pause. The stream is loaded on each attach and stopped on each detach. onDestroy
 * reports the camera and its last play state to the listener, or to the target controller when the
 * listener field was lost. A blank URL or a player error pushes StreamingDialogController on top.
 */
package streaming

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import app.ui.binding.StreamingBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

/**
 * Full-screen player of one camera's stream. Play and pause are the user's; when the screen
 * closes, the listener learns which camera it was and whether it was still playing. A stream that
 * cannot be played shows StreamingDialogController.
 */
class StreamingController(args: Bundle) : Controller(args) {

    /**
     * Told when the streaming screen closes. A listener that is a Controller is kept as the target
     * controller, so it is found again after recreation.
     */
    interface StoppedListener {
        /**
         * Called from onDestroy with the values from args and the last play state.
         */
        fun onStreamingStopped(unitId: Long, channelId: Int, isPlaying: Boolean)
    }

    private val url: String? = args.getString(KEY_URL)
    private val unitId: Long = args.getLong(KEY_UNIT_ID)
    private val channelId: Int = args.getInt(KEY_CHANNEL_ID)
    private val cameraName: String = args.getString(KEY_CAMERA_NAME) ?: ""
    /**
     * Defaults to playing when the bundle has no value for it.
     */
    private var isPlaying: Boolean = args.getBoolean(KEY_IS_PLAYING, true)
    /**
     * Set only by the secondary constructor, so it is null after recreation through the bundle
     * constructor.
     */
    private var listener: StoppedListener? = null

    private var binding: StreamingBinding? = null

    constructor(
        url: String?,
        unitId: Long,
        channelId: Int,
        cameraName: String,
        isPlaying: Boolean,
        stoppedListener: StoppedListener
    ) : this(Bundle().apply {
        putString(KEY_URL, url)
        putLong(KEY_UNIT_ID, unitId)
        putInt(KEY_CHANNEL_ID, channelId)
        putString(KEY_CAMERA_NAME, cameraName)
        putBoolean(KEY_IS_PLAYING, isPlaying)
    }) {
        listener = stoppedListener
        // Only a Controller can be the target controller, which is how the listener is found again
        // after recreation.
        if (stoppedListener is Controller) {
            setTargetController(stoppedListener)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = StreamingBinding.inflate(inflater, container, false)
        this.binding = binding
        // A blank camera name falls back to the cam text followed by the channel, so for channel 2
        // the title ends in " 2".
        binding.title.text = cameraName.ifBlank { "${binding.root.context.getString(R.string.cam)} $channelId" }
        // Closing pops this controller; the listener is told later, in onDestroy.
        binding.closeButton.setOnClickListener { router.popController(this) }
        binding.playIcon.setOnClickListener { play() }
        binding.pauseIcon.setOnClickListener { pause() }
        // Once prepared, the progress is hidden; the player starts only if isPlaying, so a paused
        // stream stays paused after a reload.
        binding.videoView.setOnPreparedListener {
            binding.progress.isVisible = false
            if (isPlaying) binding.videoView.start()
        }
        binding.videoView.setOnErrorListener { _, _, _ ->
            binding.progress.isVisible = false
            showUnavailable()
            // Handled here, so VideoView shows no dialog of its own.
            true
        }
        updateIcons()
        return binding.root
    }

    /**
     * Each attach loads the stream again, because onDetach stopped it.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        val binding = binding ?: return
        // With no usable URL, the dialog is shown and no load is started.
        if (url.isNullOrBlank()) {
            showUnavailable()
            return
        }
        // The progress stays visible until the player is prepared or reports an error.
        binding.progress.isVisible = true
        binding.videoView.setVideoURI(Uri.parse(url))
    }

    override fun onDetach(view: View) {
        // Stopping here means the next attach starts a new load instead of resuming.
        binding?.videoView?.stopPlayback()
        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        binding = null
        super.onDestroyView(view)
    }

    override fun onDestroy() {
        (listener ?: targetController as? StoppedListener)?.onStreamingStopped(unitId, channelId, isPlaying)
        super.onDestroy()
    }

    private fun play() {
        isPlaying = true
        // Writing to args lets a recreated controller start in the same play state.
        args.putBoolean(KEY_IS_PLAYING, true)
        binding?.videoView?.start()
        updateIcons()
    }

    private fun pause() {
        isPlaying = false
        args.putBoolean(KEY_IS_PLAYING, false)
        binding?.videoView?.pause()
        updateIcons()
    }

    private fun updateIcons() {
        binding?.playIcon?.isVisible = !isPlaying
        binding?.pauseIcon?.isVisible = isPlaying
    }

    private fun showUnavailable() {
        // Without resources, for example when not attached, no dialog is shown.
        val message = resources?.getString(R.string.live_stream_is_not_available) ?: return
        // The dialog goes on the same router on top of the player, fading in on push and out on
        // pop.
        router.pushController(
            RouterTransaction.with(StreamingDialogController(message))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    companion object {
        /**
         * The keys carry the class name as a prefix, so they stay distinct inside the args bundle.
         */
        private const val KEY_URL = "StreamingController.url"
        private const val KEY_UNIT_ID = "StreamingController.unitId"
        private const val KEY_CHANNEL_ID = "StreamingController.channelId"
        private const val KEY_CAMERA_NAME = "StreamingController.cameraName"
        private const val KEY_IS_PLAYING = "StreamingController.isPlaying"
    }
}
