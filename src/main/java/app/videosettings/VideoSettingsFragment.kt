/*
 * A presenter-backed Conductor screen that shows one unit's video settings and opens
 * CameraSelectFragment to choose cameras. The unit id and a VideoSettingsPresentation are mirrored
 * into args so the Bundle constructor can rebuild the screen. Edits made in the list replace the
 * settings field and rewrite args. Camera choices come back through onCamerasSelected, which
 * copies them into the settings and refreshes the adapter. When the screen is destroyed, the final
 * settings are turned into summary items and passed to the presenter's updateCameras.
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
import app.alert.ViewStateScreen
import app.ui.binding.FragmentVideoSettingsBinding
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

/**
 * Implements CameraSelectionListener so it can be the target controller that CameraSelectFragment
 * reports back to.
 */
class VideoSettingsFragment : ViewStateScreen<SettingsView, CameraSettingsPresenter, VideoSettingsState>, SettingsView, CameraSelectFragment.CameraSelectionListener {
    private lateinit var binding: FragmentVideoSettingsBinding
    private val unitId: Long
    lateinit var videoSettingsListAdapter: VideoSettingsAdapter
    private var settings: VideoSettingsPresentation

    constructor(unitId: Long, settings: VideoSettingsPresentation) : super() {
        this.unitId = unitId
        this.settings = settings
        args.apply {
            putParcelable("videoSettingsModel", this@VideoSettingsFragment.settings)
            putLong("unitId", unitId)
        }
    }

    /**
     * Used when the screen is restored; the "videoSettingsModel" key must be present, since the !!
     * throws otherwise.
     */
    constructor(args: Bundle) : this(args.getLong("unitId"), args.getParcelable<VideoSettingsPresentation>("videoSettingsModel")!!)

    /**
     * Conductor attaches the view only after onCreateView has run, so the lateinit adapter is
     * already set by this point.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        videoSettingsListAdapter.updateSelection(-1)
    }

    override fun createPresenter(): CameraSettingsPresenter = component.cameraSettingsPresenter()
    override fun createViewState(): VideoSettingsState = VideoSettingsState()
    /**
     * The block-screen, error and dialog callbacks from the status view do nothing on this screen.
     */
    override fun setBlockScreenEnabled(blockScreenEnabled: Boolean) = Unit
    override fun onErrorChanged(errorShown: Boolean) = Unit
    override fun hideDialog() = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = FragmentVideoSettingsBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { v: View? -> activity?.onBackPressed() }
        // Each change replaces both the field and the args copy, so a restored screen starts from
        // the edited settings, not the original ones.
        videoSettingsListAdapter = VideoSettingsAdapter(settings, object : VideoSettingsAdapter.OnVideoSettingChangedListener {
            override fun onVideoSettingChanged(settings: VideoSettingsPresentation) {
                this@VideoSettingsFragment.settings = settings
                args.putParcelable("videoSettingsModel", settings)
            }
        })
        binding.recyclerView.let {
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            it.itemAnimator = null
            it.layoutManager = LinearLayoutManager(binding.root.context)
            it.adapter = videoSettingsListAdapter
            it.recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Any change in scroll state, including the start of a drag, asks for the
                    // keyboard to be hidden.
                    hideKeyboardDelayed()
                }
            })
        }
        // Hands the current settings object and this screen, as the listener, to the picker; the
        // fade handlers run forward on push and reversed on pop.
        binding.selectCamerasButton.setOnClickListener { v ->
            router.pushController(RouterTransaction.with(CameraSelectFragment(settings, this))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true)))
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v: View, insets: WindowInsetsCompat ->
            val layoutParams: ViewGroup.MarginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = insets.systemWindowInsetBottom
            layoutParams.topMargin = insets.systemWindowInsetTop
            insets.consumeSystemWindowInsets()
        }
        return binding.root
    }

    override fun onDestroy() {
        // Sends the last settings before super.onDestroy; it uses activity!!, so it requires an
        // activity at that moment.
        presenter.updateCameras(unitId, with(VideoSettingsPresentation) { settings.toSummaryItems(activity!!) })
        super.onDestroy()
    }

    override fun hideProgress() = Unit


    /**
     * Called from the picker's onDestroy; only the camera list is copied into the current
     * settings, and the adapter is then refreshed from the returned presentation.
     */
    override fun onCamerasSelected(cameras: VideoSettingsPresentation) {
        settings.setCameras(cameras.getCameras())
        videoSettingsListAdapter.updateSettings(cameras)
    }

    companion object {
        const val MAX_ITEMS = 8
    }

}
