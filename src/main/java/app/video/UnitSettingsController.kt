package app.video

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.alert.StatusView
import app.ui.binding.UnitSettingsBinding
import app.videofiles.UnitVideoFilesFragment
import app.videosettings.VideoSettingsPresentation
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.jalberix.wialon.presentation.MainActivity
import fenbefen.PlaybackTimelineFragment
import model.Unit

/**
 * The video screen of one unit: its recorded files by date, the request of recorded playback for
 * an interval and the cameras' live streams, as three tabs, and the unit's camera settings behind
 * the toolbar button. The
 * page shown is active (setBlockScreenEnabled(true)), the other one is not; a page is asked to
 * load the first time it is shown.
 */
class UnitSettingsController(args: Bundle) : Controller(args) {

    private val unitId: Long = args.getLong(KEY_UNIT_ID)
    private val unitName: String = args.getString(KEY_UNIT_NAME) ?: ""
    private val unit: Unit? = args.getParcelable<Parcelable>(KEY_UNIT) as? Unit

    private var binding: UnitSettingsBinding? = null
    private var pagerAdapter: PagesAdapter? = null
    private val loadedPages = mutableSetOf<Int>()

    init {
        // The pages keep their views (and what was picked for them) while a screen is pushed over this one.
        retainViewMode = RetainViewMode.RETAIN_DETACH
    }

    constructor(unitId: Long, unitName: String, unit: Unit?) : this(Bundle().apply {
        putLong(KEY_UNIT_ID, unitId)
        putString(KEY_UNIT_NAME, unitName)
        putParcelable(KEY_UNIT, unit)
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val binding = UnitSettingsBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.toolbar.title = unitName
        // The unit whose video is shown is the session's current unit (its playback timeline comes with it).
        (activity as? MainActivity)?.appComponent?.sessionRepository()?.setSelectedUnitId(unitId)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.settingsButton.setOnClickListener { openCameraSettings() }

        val adapter = PagesAdapter(this)
        pagerAdapter = adapter
        binding.viewPager.adapter = adapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPage(position)
            }
        })
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        binding?.let { showPage(it.viewPager.currentItem) }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        pagerAdapter?.pages?.values?.forEach { (it as? StatusView)?.setBlockScreenEnabled(false) }
    }

    override fun onDestroyView(view: View) {
        binding?.viewPager?.adapter = null
        binding = null
        pagerAdapter = null
        // The pages' views are gone with the pager, so each page loads again when shown.
        loadedPages.clear()
        super.onDestroyView(view)
    }

    private fun showPage(position: Int) {
        val pages = pagerAdapter?.pages ?: return
        pages.forEach { (index, page) -> (page as? StatusView)?.setBlockScreenEnabled(index == position) }
        val page = pages[position] ?: return
        if (page.view == null || !loadedPages.add(position)) return
        when (page) {
            is UnitVideoFilesFragment -> page.onReloadRequested(true)
            is PlaybackTimelineFragment -> page.onReset(true)
        }
    }

    private fun openCameraSettings() {
        val settings = unit?.videoSettings ?: VideoSettingsPresentation(ArrayList())
        (activity as? MainActivity)?.appComponent?.navigationHandler()?.openSettings(unitId, settings)
    }

    private inner class PagesAdapter(host: Controller) : RouterPagerAdapter(host) {

        val pages: MutableMap<Int, Controller> = LinkedHashMap()

        override fun getCount(): Int = PAGE_COUNT

        override fun getPageTitle(position: Int): CharSequence? = resources?.getString(
            when (position) {
                PAGE_FILES -> R.string.video_tab_files
                PAGE_LIVE -> R.string.video_tab_live
                else -> R.string.video_tab_playback
            }
        )

        override fun configureRouter(router: Router, position: Int) {
            // A recreated page router already holds its page; otherwise the page is built here.
            if (!router.hasRootController()) {
                val page: Controller =
                    when (position) {
                        PAGE_FILES -> UnitVideoFilesFragment(unit)
                        PAGE_LIVE -> LiveStreamController(unit)
                        else -> PlaybackTimelineFragment(unit)
                    }
                page.retainViewMode = RetainViewMode.RETAIN_DETACH
                router.setRoot(
                    RouterTransaction.with(page)
                        .tag(pageTag(position))
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler(false))
                )
            }
            router.getControllerWithTag(pageTag(position))?.let { if (pages.put(position, it) !== it) loadedPages.remove(position) }
            router.rebindIfNeeded()
            // The pager builds its pages after this screen is attached, so the page it opens on is
            // shown from here.
            if (isAttached && position == binding?.viewPager?.currentItem) showPage(position)
        }
    }

    companion object {
        private const val KEY_UNIT_ID = "UnitSettingsController.unitId"
        private const val KEY_UNIT_NAME = "UnitSettingsController.unitName"
        private const val KEY_UNIT = "UnitSettingsController.unit"

        private const val PAGE_FILES = 0
        private const val PAGE_LIVE = 2
        private const val PAGE_COUNT = 3

        private fun pageTag(position: Int) = "UnitSettingsController.page$position"
    }
}
