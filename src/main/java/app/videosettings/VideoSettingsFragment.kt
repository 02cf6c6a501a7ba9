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
import m6.k_2
import n6.b_2

class VideoSettingsFragment : ViewStateScreen<SettingsView, CameraSettingsPresenter, VideoSettingsState>, SettingsView, CameraSelectFragment.CameraSelectionListener {
    private lateinit var binding: FragmentVideoSettingsBinding
    private val unitId: Long
    lateinit var videoSettingsListAdapter: VideoSettingsAdapter
    private var settings: VideoSettingsPresentation

    constructor(unitId: Long, settings: VideoSettingsPresentation) : super() {
        this.unitId = unitId
        this.settings = settings
        // Both keys must match the ones read by the Bundle constructor.
        c4().apply {
            putParcelable("videoSettingsModel", this@VideoSettingsFragment.settings)
            putLong("unitId", unitId)
        }
    }

    /**
     * Delegates to the main constructor, so both values are written back under the same keys. The
     * !! throws if "videoSettingsModel" is absent.
     */
    constructor(args: Bundle) : this(args.getLong("unitId"), args.getParcelable<VideoSettingsPresentation>("videoSettingsModel")!!)

    override fun E4(view: View) {
        super.E4(view)
        videoSettingsListAdapter.updateSelection(-1)
    }

    override fun createPresenter(): CameraSettingsPresenter = getRouter().cameraSettingsPresenter()
    override fun createViewState(): VideoSettingsState = VideoSettingsState()
    override fun setBlockScreenEnabled(blockScreenEnabled: Boolean) = Unit
    override fun onErrorChanged(errorShown: Boolean) = Unit
    override fun hideDialog() = Unit

    override fun M4(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = FragmentVideoSettingsBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { v: View? -> a4()?.onBackPressed() }
        videoSettingsListAdapter = VideoSettingsAdapter(settings, object : VideoSettingsAdapter.OnVideoSettingChangedListener {
            override fun onVideoSettingChanged(settings: VideoSettingsPresentation) {
                this@VideoSettingsFragment.settings = settings
                // Keeps the stored parcelable in step with the field, so a fragment rebuilt from
                // its Bundle gets the latest edits.
                c4().putParcelable("videoSettingsModel", settings)
            }
        })
        binding.recyclerView.let {
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            it.itemAnimator = null
            it.layoutManager = LinearLayoutManager(binding.root.context)
            it.adapter = videoSettingsListAdapter
            it.recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Every scroll state change, including a return to idle, hides the keyboard.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboardDelayed()
                }
            })
        }
        binding.selectCamerasButton.setOnClickListener { v ->
            q4().U(k_2.g.a(CameraSelectFragment(settings, this))
                    .h(b_2(false))
                    .f(b_2(true)))
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v: View, insets: WindowInsetsCompat ->
            val layoutParams: ViewGroup.MarginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = insets.j()
            layoutParams.topMargin = insets.m()
            insets.c()
        }
        return binding.root
    }

    override fun N4() {
        // The current settings are sent before super.N4() runs. a4()!! throws if a4() returns
        // null.
        presenter.updateCameras(unitId, VideoSettingsPresentation.toSummaryItems(settings, a4()!!))
        super.N4()
    }

    override fun hideProgress() = Unit


    override fun onCamerasSelected(cameras: VideoSettingsPresentation) {
        // The selection screen may share this settings object. Copying the list keeps settings
        // current even when that screen was rebuilt from a Bundle with its own copy.
        settings.setCameras(cameras.getCameras())
        videoSettingsListAdapter.updateSettings(cameras)
    }

    companion object {
        const val MAX_ITEMS = 8
    }

}
