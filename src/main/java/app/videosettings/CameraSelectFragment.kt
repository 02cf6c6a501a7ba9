/*
 * A Conductor screen that lists MAX_CAMERAS * 2 toggle rows, one for each camera id from 1 upward,
 * over a single VideoSettingsPresentation. The presentation given to the first constructor is kept
 * in a field and also stored in args under "cameras", so the Bundle constructor can rebuild it
 * when the controller is restored. Each row's click calls selectCamera or deselectCamera on that
 * same object. The caller is held as the target controller, and when this controller is destroyed
 * it receives the presentation back through onCamerasSelected.
 */
package app.videosettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.ui.binding.FragmentCameraSelectBinding
import app.ui.binding.ItemCameraBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller

/**
 * T must be both a Controller, so it can be the target controller, and a CameraSelectionListener,
 * so it can take the result.
 */
class CameraSelectFragment<T> : Controller where T : Controller, T : CameraSelectFragment.CameraSelectionListener {

    private lateinit var binding: FragmentCameraSelectBinding
    /**
     * An empty placeholder that either constructor replaces before any view is built.
     */
    private var cameras = VideoSettingsPresentation(ArrayList())


    constructor(cameras: VideoSettingsPresentation, listener: T) : super() {
        this.cameras = cameras
        // Written to args so that a restored instance, built through the Bundle constructor,
        // starts from the same cameras.
        args.putParcelable("cameras", cameras)
        this.setTargetController(listener)
    }

    /**
     * Used when the controller is restored; if the key is missing it falls back to an empty
     * presentation rather than failing.
     */
    constructor(args: Bundle) : super(args) {
        cameras = args.getParcelable<VideoSettingsPresentation>("cameras")
                ?: VideoSettingsPresentation(ArrayList())
    }

    /**
     * Called once, from onDestroy, with the presentation as this screen left it.
     */
    interface CameraSelectionListener {
        fun onCamerasSelected(cameras: VideoSettingsPresentation)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = FragmentCameraSelectBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { v: View? -> activity!!.onBackPressed() }
        binding.recyclerView.let {
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            it.itemAnimator = null
            it.layoutManager = LinearLayoutManager(binding.root.context)
            it.adapter = CameraAdapter()
            it.recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
        }
        // Turns the system bar insets into top and bottom margins on the root, so the content sits
        // between the status bar and the navigation bar; consuming them keeps child views from
        // applying the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v: View, insets: WindowInsetsCompat ->
            val layoutParams: ViewGroup.MarginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = insets.systemWindowInsetBottom
            layoutParams.topMargin = insets.systemWindowInsetTop
            insets.consumeSystemWindowInsets()
        }
        return binding.root
    }

    /**
     * The result goes back when the controller is destroyed, so a back press is enough to return
     * the edits; if the target is gone or no longer a listener, nothing is sent.
     */
    override fun onDestroy() {
        super.onDestroy()
        (targetController as? CameraSelectionListener)?.onCamerasSelected(cameras)
    }


    inner class CameraAdapter : RecyclerView.Adapter<CameraAdapter.CameraViewHolder>() {
        override fun onBindViewHolder(viewholder: CameraViewHolder, position: Int) {
            viewholder.bind(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewtype: Int): CameraViewHolder = CameraViewHolder(ItemCameraBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        /**
         * There is always one row per possible id, e.g. 8 * 2 = 16 rows for ids 1 to 16, whether
         * or not a camera with that id exists.
         */
        override fun getItemCount(): Int = MAX_CAMERAS * 2

        inner class CameraViewHolder(private val binding: ItemCameraBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(position: Int) {
                // Rows are 1-based: position 0 shows the cam string followed by " 1".
                binding.cameraLabel.text = binding.root.context.getString(R.string.cam) + " " + (position + 1)
                // The row at position 2 shows the camera whose id is 3; if no camera has that id,
                // camera is null.
                val camera = cameras.getCameras().firstOrNull { o -> o.getId() == (position + 1) }
                // A toggle is checked only when a matching camera exists and is available, so ids
                // with no camera show as unchecked.
                binding.cameraToggle.isChecked = camera != null && camera.isAvailable()
                binding.cameraToggle.setOnClickListener { v: View? ->
                    // Look the camera up again, the list may have changed since binding
                    val clickedCamera = cameras.getCameras().firstOrNull { o -> o.getId() == (position + 1) }
                    // The choice comes from the model, not from the toggle's new checked state: an
                    // available camera is deselected, while an unavailable or missing one is
                    // selected.
                    if (clickedCamera?.isAvailable() == true) {
                        cameras.deselectCamera(position + 1)
                    } else {
                        cameras.selectCamera(position + 1)
                    }
                }
            }

        }
    }

    companion object {
        const val MAX_CAMERAS = 8
    }
}
