/*
 * Shows a unit's video files for the date picked on a horizontal calendar strip, and lets the user
 * narrow them by tag. onCreateView must run first, because it creates the binding and both
 * adapters that later callbacks use. Picking a date shows the progress bar and asks the presenter
 * for that day's videos. The presenter answers through showCalendarDates and showFiles, and
 * showFiles hides the bar again. The tag button opens TagsController with this screen as its
 * listener; the chosen tag is kept in selectedTag and shown on the button after a short delay.
 */
package app.videofiles

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import app.alert.ViewStateScreen
import app.files.FilesScreen
import model.Unit
import model.VideoFile
import app.notifications.getNotificationTypeName
import app.tags.TagsController
import app.ui.binding.VideoFilesBinding
import app.ui.common.ItemClickListener
import app.ui.common.hide
import app.ui.common.show
import app.unit.history.CalendarAdapter as CalendarAdapter2
import app.unit.history.CalendarDate
import app.unit.history.CalendarDateListener
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler

/**
 * unit may be null. Reload and retry then do nothing, but date selection and file clicks assert
 * that it is non-null.
 */
class UnitVideoFilesFragment(private var unit: Unit?) :
    ViewStateScreen<ItemsView, VideoMapView, VideoFilesViewState>(),
    ItemsView,
    TagsController.Listener {

    private lateinit var binding: VideoFilesBinding

    private var calendarAdapter: CalendarAdapter2? = null

    private var filesAdapter: NotificationsAdapter? = null
    private var dates = emptyList<CalendarDate>()
    /**
     * This is the tag chosen in TagsController. Null means no filter and shows the all-tags label.
     */
    private var selectedTag: String? = null

    init {
        // Storing the unit in args lets the Bundle constructor rebuild this screen with the same
        // unit when the controller is recreated.
        args.putParcelable("unit", unit)
    }

    // Restores the screen from its arguments.
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? Unit)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = VideoFilesBinding.inflate(inflater, container, false)

        setupCalendar(binding.calendarVideoFiles)

        filesAdapter = NotificationsAdapter(
            binding.filesRecycler,
            object : ItemClickListener<VideoFile> {
                override fun onItemClick(item: VideoFile, v: View, position: Int) {
                    presenter.showPosition(unit!!, item)
                }
            }
        )
        binding.filesRecycler.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(recycler.context)
            recycler.adapter = filesAdapter
        }

        binding.tagsButton.text = activity!!.getString(R.string.all_tags)
        binding.tagsButton.setOnClickListener { view -> onFilterClick(view) }

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets -> applyWindowInsets(view, insets) }
        return binding.root
    }

    private fun setupCalendar(recyclerView: RecyclerView) {
        val listener = object : CalendarDateListener {

            override fun onDateSelected(calendarDate: CalendarDate) {
                // A date can be picked after the view is gone, when binding no longer belongs to a
                // live view, so the request is dropped.
                if (view == null) return

                binding.progressBar.show()

                presenter.showVideo(unit!!, calendarDate)
            }
        }
        calendarAdapter = CalendarAdapter2(recyclerView, listener)

        recyclerView.layoutManager = ItemLayoutManager(recyclerView.context)
        recyclerView.adapter = calendarAdapter

        // The snap helper ends each scroll with the nearest date centred in the strip.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.onFlingListener = snapHelper

        // Pads the first and last dates so they can be centred.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // adapterPosition is NO_POSITION (-1) for a view being removed, which matches
                // neither end, so that view gets no offset.
                val position = parent.getChildViewHolder(view).adapterPosition

                if (position == 0 || position == state.itemCount - 1) {
                    val width = resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                    val margin = resources!!.getDimension(R.dimen.calendar_element_margin).toInt()
                    // Example: a 1080 px strip, 200 px elements and a 20 px margin give 540 - 100
                    // - 10 = 430 px. Before the strip is measured its width is 0, and the result
                    // is negative.
                    val padding = (recyclerView.width / 2) - (width / 2) - (margin / 2)
                    // With a single date it is both first and last, and the position 0 branch
                    // wins.
                    if (position == 0) {
                        outRect.right = padding
                    } else {
                        outRect.left = padding
                    }
                }
            }
        })
    }

    /**
     * FilesScreen gets the adapter's visible items, so any tag filter in force carries over.
     * filesAdapter must already exist.
     */
    fun openFilesScreen() {
        parentController?.router?.pushController(
            RouterTransaction.with(
                FilesScreen(
                    unit,
                    filesAdapter!!.visibleItems
                )
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    override fun showCalendarDates(dates: List<CalendarDate>) {
        this.dates = dates
        calendarAdapter?.setDates(dates)
        calendarAdapter?.selectPosition(0)
    }

    override fun showFiles(files: List<VideoFile>) {
        // This hides the progress bar that was shown when a date was picked or a reload began.
        showEmptyState()
        filesAdapter?.setItems(files)
        scheduleTagUpdate()
    }

    override fun filterByTag(tag: String) {
        selectedTag = tag
        // Android's Filter runs asynchronously, so the list changes later than this call.
        filesAdapter?.filter?.filter(tag)
        scheduleTagUpdate()
    }

    override fun createPresenter(): VideoMapView = component.videoCalendarPresenter()

    override fun createViewState(): VideoFilesViewState = VideoFilesViewState()

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {}


    override fun onSaveViewState(view: View, outState: Bundle) {
    }

    /**
     * Each call posts its own update to the main thread 300 ms later. None is cancelled, so
     * several calls give several updates, and each reads selectedTag as it is when the update
     * runs.
     */
    private fun scheduleTagUpdate() {
        Handler(Looper.getMainLooper()).postDelayed(
            { updateTagLabel() },
            300
        )
    }

    private fun updateTagLabel() {
        if (view == null) return
        // A null tag, or one that matches no NotificationType's type, falls back to the all-tags
        // label.
        val type = NotificationType.values().firstOrNull { it.type == selectedTag }
        val label = type?.let { activity!!.getNotificationTypeName(it) }
            ?: activity!!.getString(R.string.all_tags)
        binding.tagsButton.text = label
    }

    override fun setBlockScreenEnabled(localModel: Boolean) {
        if (view == null) return
        // Only true changes the list, which is rebuilt from allItems without local files. False
        // leaves the list as it is.
        if (localModel) {
            val adapter = filesAdapter
            adapter?.setItems(adapter.allItems.filter { !it.isLocal })
        }
    }

    override fun showEmptyState() {
        if (view == null) return

        binding.progressBar.hide()
    }

    override fun onReloadRequested(isLoading: Boolean) {
        // Without a unit nothing happens. With one, the reload goes ahead even when there is no
        // view; only the progress bar is skipped.
        unit?.let {
            if (view != null) {
                binding.progressBar.show()
            }
            presenter.showUnit(it)
        }
    }

    override fun onRetryRequested() {
        unit?.let {
            if (view != null) {
                binding.progressBar.show()
            }
            presenter.showUnit(it)
        }
    }

    private fun onFilterClick(view: View) {
        // Passing selectedTag lets the tags screen open on the current choice. The result comes
        // back through filterByTag.
        parentController?.router?.pushController(
            RouterTransaction.with(
                TagsController(
                    this,
                    TagsController.Mode.MODE_FILES,
                    selectedTag
                )
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    // Turns the window insets into margins.
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The cast assumes the root's parent gives it layout params that support margins.
        // Consuming the insets keeps child views from applying them again.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = insets.systemWindowInsetBottom
        params.topMargin = insets.systemWindowInsetTop
        return insets.consumeSystemWindowInsets()
    }

}
