/*
 * Shows one video stream view per VideoFilesModel. Once every item has reported a load result, it
 * passes the channel with the largest reported size to onVideoPrepared. replaceItems swaps the
 * items, clears the recorded sizes and increments generation. Each bind captures generation, so
 * load callbacks from an earlier list are ignored. Double-tapping a view marks it as loading and
 * hands its model to onFullScreen, and recycled holders release their view.
 */
package app.videofiles

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.support.views.videofiles.VideoFilesView
import databinding.ItemVideoStreamBinding
import model.Unit
import model.VideoFilesModel
import ui.getColorCompat

class VideoFilesAdapter(
    val unit: Unit,
    private val onFullScreen: (VideoFilesModel) -> kotlin.Unit,
    private val onVideoPrepared: (position: Int, videoPosition: Long) -> kotlin.Unit,
    private val onStreamError: (String) -> kotlin.Unit
) : RecyclerView.Adapter<VideoFilesAdapter.VideoHolder>() {

    // Orders pairs by their second value, largest first.
    class PairComparator : Comparator<Pair<Int, Int>> {
        /**
         * Arguments are swapped, so sorting gives descending second values: (1,500),(2,800) sorts
         * as (2,800),(1,500).
         */
        override fun compare(p0: Pair<Int, Int>, p1: Pair<Int, Int>) =
            compareValues(p1.second, p0.second)
    }

    inner class VideoHolder(val binding: ItemVideoStreamBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Stops playback, then seeks to position 1 with videoId -1 and a callback that does
         * nothing.
         */
        fun reset() {
            stopPlayback()
            seekTo(1, -1, {})
        }

        fun startStream(obj: VideoFilesModel) {
            binding.videoFilesView.startStream(obj.channelId, obj.source) { info ->
                onStreamError.invoke(info)
            }
        }

        fun stopPlayback() {
            binding.videoFilesView.stopPlayback()
        }

        fun bind(b: VideoFilesModel, position: Int) = with(binding) {
            val videoSource = b.source
            // Snapshot of the list generation at bind time, compared in the load callbacks below.
            val gen = generation
            val detector = GestureDetector(
                root.context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true for the down event keeps the touch stream flowing to the
                    // detector; without it, double taps would not be recognised.
                    override fun onDown(e: MotionEvent): Boolean {
                        return true
                    }

                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        return super.onSingleTapConfirmed(e)
                    }

                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        binding.videoFilesView.setState(VideoFilesView.State.LOADING)
                        binding.videoFilesView.setChId(b.channelId)
                        onFullScreen(b)
                        return super.onDoubleTap(e)
                    }
                })
            binding.videoFilesView.setOnTouchListener { view, event ->
                detector.onTouchEvent(event)
            }
            // Uses the display name of the camera whose id equals the channel id. Otherwise it
            // uses the cam string plus the id, e.g. channel 3 gives the cam string followed by "
            // 3".
            binding.videoFilesView.setStreamName(
                unit.videoSettings?.cameras?.find { it.getId() == b.channelId }?.getDisplayName(
                    videoFilesView.context
                )
                    ?: videoFilesView.context.getString(R.string.cam) + " " + b.channelId
            )
            binding.videoFilesView.load(videoSource, { size ->
                videoFilesView.setBackgroundColor(videoFilesView.context.getColorCompat(R.color.black))
                if (gen == generation) recordSize(b.channelId, size)
            }, {
                videoFilesView.setBackgroundColor(videoFilesView.context.getColorCompat(R.color.black))
                if (gen == generation) recordSize(b.channelId, 0)
            })
        }

        fun seekTo(position: Int, videoId: Int, function: (Int) -> kotlin.Unit) = with(binding) {
            videoFilesView.seekTo(position, ({
                function.invoke(videoId)
            }))
        }
    }

    private var items: MutableList<VideoFilesModel> = mutableListOf()
    private var sizes: MutableList<Pair<Int, Int>> = mutableListOf()
    private var generation = 0

    private fun recordSize(videoId: Int, size: Int) {
        // removeAll returns true when this channel already had an entry, so one channel never
        // triggers a second report.
        val replaced = sizes.removeAll { it.first == videoId }
        sizes.add(Pair(videoId, size))
        // Fires when a new channel id brings the entry count up to the item count. For example,
        // sizes (1,500) and (2,800) with two items call onVideoPrepared(2, 800), passing the
        // channel id as the first argument.
        if (!replaced && sizes.size == items.size) {
            val (first, second) = sizes.sortedWith(PairComparator()).first()
            onVideoPrepared(first, second.toLong())
        }
    }

    override
    fun onViewRecycled(holder: VideoHolder) {
        super.onViewRecycled(holder)
        // Releases the view's player resources when its holder leaves the screen.
        holder.binding.videoFilesView.release()
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) = holder.bind(items[position], position)

    override fun onCreateViewHolder(parent: ViewGroup, position: Int) = VideoHolder(
        ItemVideoStreamBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    fun replaceItems(list: List<VideoFilesModel>) {
        items.clear()
        items.addAll(list)
        sizes.clear()
        // Invalidates captured generations, so late load results from the old list do not fill the
        // new sizes.
        generation++
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size
}
