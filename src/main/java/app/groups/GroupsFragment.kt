/*
 * Shows geofence groups in a RecyclerView through GroupsAdapter and acts as the view that the
 * presenter drives with load, loading and refresh calls. Adapter callbacks send unit and menu
 * actions either to the presenter or to MainActivity's command screen. onGroupsLoaded updates the
 * empty hint, the promo card, the count text passed to listener2 and a promo balloon. Flags
 * connect the steps: showEmptyView sets resultsLoaded, which allows the promo card; showLoadError
 * arms a balloon that the next load shows once; busy blocks repeated detail opens until hideDialog
 * or setBlockScreenEnabled clears it.
 */
package app.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.alert.AlertEvent
import app.alert.ControllerEventListener
import app.alert.dispatchEvent
import app.alert.MessageView
import app.alert.StringCallback
import app.alert.ViewStateScreen
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import app.commands.CommandsArgs
import app.ui.binding.GroupsBinding
import model.GeoFenceGroup
import model.Unit
import app.monitoring.MonitoringCardController
import app.monitoring.MonitoringContainerController
import app.promo.PromoUnitCardListener
import selection.SelectionEvents
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.overlay.BalloonOverlayRect
import com.skydoves.balloon.showAlignBottom
import app.ui.SwipeToDeleteCallback
import utils.ViewUtils
import java.util.Locale

class GroupsFragment : ViewStateScreen<GroupsView, GroupsPresenter, GroupsState>(), GroupsView, MessageView {
    private val adapter = GroupsAdapter(
        object : GroupsAdapter.GroupActionListener {
            override fun onUnitAction(unit: Unit, itemId: Int) {
                when (itemId) {
                    R.id.itemNavigationApps -> presenter.setSpeedRange(unit.position?.latitude, unit.position?.longitude)
                    R.id.itemBuildTrack -> presenter.onUnitClick(unit)
                    R.id.itemEditUnit -> presenter.onUnitRemove(unit)
                    R.id.itemMakeReport -> presenter.setTimeRange(unit.id, null)
                    R.id.itemSendCommand -> {
                        presenter.onUnitEdit(unit)
                        (activity!! as MainActivity).showCommands(CommandsArgs(longArrayOf(unit.id)))
                    }
                    R.id.itemShareLocation -> presenter.deleteUnits(longArrayOf(unit.id))
                    // Locale.US keeps '.' as the decimal mark, and seven decimals are used, so
                    // 47.3769 and 8.5417 become "47.3769000, 8.5417000". A missing position prints
                    // "null" for each value.
                    R.id.copyCoordinates -> { presenter.setGroupName(String.format(Locale.US, "%.7f, %.7f", unit.position?.latitude, unit.position?.longitude)) }
                    else -> {
                        // A second tap while details are opening returns here until hideDialog, or
                        // setBlockScreenEnabled with an activity present, resets busy.
                        if (busy) return
                        busy = true
                        activity?.let {
                            it.dispatchEvent(MonitoringContainerController.ShowUnitDetails(unit.id, unit.name, unit))
                        }
                    }
                }
            }
            override fun onMenuAction(actionItem: MenuItem, unitsIds: List<Long>, to: Long?) {
                when (actionItem.itemId) {
                    R.id.itemSendCommand -> (activity!! as MainActivity).showCommands(CommandsArgs(unitsIds.toLongArray()))
                    R.id.itemShareLocation -> presenter.deleteUnits(unitsIds.toLongArray())
                    R.id.itemMakeReport -> presenter.setTimeRange(null, to)
                }
            }
        }, object : PromoUnitCardListener {
            override fun onPositiveClick() {
                // Each promo card action clears resultsLoaded, so the card is not offered again
                // until showEmptyView sets it.
                resultsLoaded = false
                presenter.onAddClick()
            }
            override fun onNegativeClick() {
                resultsLoaded = false
                presenter.onDetach()
            }
            override fun onCloseClick() {
                resultsLoaded = false
                presenter.onDetach()
                presenter.onStart()
            }
        }, this).apply {
        setHasStableIds(true)
    }
    private val swipeDecorLazy = lazy {
        // Lazy keeps its first result, including null when there is no activity at first access,
        // and every later read returns that same value.
        ItemTouchHelper(SwipeToDeleteCallback(activity ?: return@lazy null, adapter, R.color.background_neutral, R.drawable.ic_delete_from_list))
    }
    private val swipeDecor: ItemTouchHelper?
        get() = swipeDecorLazy.value

    private var placeholderShown: Boolean = false
    private var enabled = true
    /** Lets the adapter show its promo item for a non-empty list */
    private var resultsLoaded: Boolean = false
    private lateinit var binding: GroupsBinding
    private var showPromo: Boolean = false
    private var promoPending: Boolean = false
    private var listener2: StringCallback? = null
    private var itemsObserverRegistered = false

    /** Set while unit details are being opened, so that a repeated click is ignored */
    var busy = false
    private val controllerListener = object : ControllerEventListener {
        override fun onEvent(controllerEvent: AlertEvent) {
            if (controllerEvent is SelectionEvents.ClearSelectionEvent) {
                adapter.clearSelection()
            }
        }
    }

    override fun getListener(): ControllerEventListener {
        return controllerListener
    }

    override fun createViewState() = GroupsState()

    override fun createPresenter(): GroupsPresenterImpl {
        return component.groupsPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = GroupsBinding.inflate(inflater, container, false)
        with(binding.recyclerView) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // With the animator set to null, list updates are applied without any item animation.
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            adapter = this@GroupsFragment.adapter
            // The pool for view type 0 has no limit, so scrolled-off rows of that type are kept
            // for reuse.
            recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboardDelayed()
                }
            })
        }
        // The adapter is a field and outlives each view, so the flag makes sure the observer is
        // added only once per fragment; registering it on every onCreateView would dispatch
        // OnItemsChanged several times.
        if (!itemsObserverRegistered) itemsObserverRegistered = true else return binding.root
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only full data-set changes reach this override; range inserts and removals use the
            // observer's default methods, which do nothing.
            override fun onChanged() {
                super.onChanged()
                (activity ?: return).dispatchEvent(MonitoringCardController.OnItemsChanged(adapter.getItemCount()))
            }
        })
        return binding.root
    }

    override fun setRefreshing(on: Boolean) {
        view ?: return
        placeholderShown = on
        // Swipe-to-delete is detached while refreshing and attached again afterwards, so rows
        // can't be swiped away during a reload.
        if (on) swipeDecor?.attachToRecyclerView(null) else swipeDecor?.attachToRecyclerView(binding.recyclerView)
    }

    override fun showEmptyView() {
        resultsLoaded = true
    }

    override fun showLoadError() {
        showPromo = true
        promoPending = true
    }

    /** Hides the empty hint when filtering finds groups and shows it when it finds none */
    fun updateEmptyHint(count: Int) {
        // With the hint visible, a count of 3 hides it; with the hint hidden, a count of 0 shows
        // it; any other case leaves it as it is.
        if (binding.noGroupsHint.visibility == View.VISIBLE) {
            if (count != 0) {
                ViewUtils.hide(binding.noGroupsHint)
            }
        } else if (count == 0) {
            ViewUtils.show(binding.noGroupsHint)
        }
    }

    override fun onGroupsLoaded(groupsItems: List<GeoFenceGroup>, isAllowedExtendedFeatures: Boolean) {
        // While a filter is active the hint is left to updateEmptyHint.
        if (adapter.filterText.isNullOrEmpty()) {
            // An unfiltered empty list shows the hint, and a non-empty one hides it.
            ViewUtils.setVisible(groupsItems.isEmpty(), binding.noGroupsHint)
        }
        adapter.groupsPresenter = presenter
        // The promo card appears only when there are groups and showEmptyView has already set
        // resultsLoaded.
        adapter.setPromoVisible(groupsItems.isNotEmpty() && resultsLoaded)
        adapter.submit(groupsItems)
        binding.recyclerView.invalidate()
        listener2?.onResult(getGroupsCountText(groupsItems.size))
        // The balloon appears only on the first load after showLoadError, because showPromoOverlay
        // clears showPromo.
        showPromoOverlay()
        if (isAllowedExtendedFeatures) {
            (activity as? MainActivity)?.sharedState?.dispatch(MonitoringContainerController.UnitsLoaded)
        }
    }

    private fun showPromoOverlay() {
        val activity = activity ?: return
        val view = view ?: return
        // Returning early when there is no activity or view leaves showPromo set, so the balloon
        // is shown on a later load instead.
        if (showPromo) {
            showPromo = false
            val layout = LayoutInflater.from(activity).inflate(R.layout.layout_promo, null)
            val balloon = Balloon.Builder(activity)
                .setLayout(layout)
                .setWidthRatio(1.0f)
                .setMarginLeft(activity.resources.getDimension(R.dimen.margin_small).toInt())
                .setMarginRight(activity.resources.getDimension(R.dimen.margin_small).toInt())
                .setHeight(BalloonSizeSpec.WRAP)
                .setIsVisibleArrow(false)
                .setIsVisibleOverlay(true)
                .setOverlayColor(ContextCompat.getColor(activity, R.color.overlay_default_dark))
                .setOverlayShape(BalloonOverlayRect)
                .setDismissWhenTouchOutside(false)
                .setDismissWhenOverlayClicked(false)
                .build()
            // The message is the promo string followed by a line break.
            layout.findViewById<TextView>(R.id.message).text = "${getStringOrEmpty(R.string.promo_icons_on_main)}\n"
            binding.container.showAlignBottom(balloon)
        }
    }

    fun getGroupsCountText(filterResult: Int): String? {
        var result: String? = null
        if (activity != null) {
            // For a count of 5, the string resource is formatted with 5; the result is null when
            // there is no activity.
            result = String.format(activity!!.resources.getString(R.string.search_among_number_of_groups), filterResult)
        }
        // When the count is zero, every '0' character is removed from the formatted text.
        if (result != null && filterResult == 0) result = result.replace("0", "")
        return result
    }

    override fun hideDialog() {
        busy = false
    }

    override fun setLoading(on: Boolean) {
        // Progress is dispatched only while enabled is true, and the empty hint is hidden when
        // loading starts.
        if (enabled) {
            (activity as? MainActivity)?.sharedState?.dispatch(MonitoringContainerController.OnChangeProgressBarState(on))
            if (on) {
                // The hint stays hidden while loading and is shown again by onGroupsLoaded or
                // updateEmptyHint.
                ViewUtils.hide(binding.noGroupsHint)
            }
        }
    }

    override fun setBlockScreenEnabled(block: Boolean) {
        if (activity != null) {
            busy = false
        }
        // Passing true forces a reload and clears the selection; false only resets busy.
        if (block) {
            presenter.loadGroupsItems(force = true)
            presenter.clearSelection()
        }
    }

    /** The list loads (and listens) whenever it is shown. */
    override fun onAttach(view: View) {
        super.onAttach(view)
        // Each attach forces a fresh load and drops any earlier selection.
        setBlockScreenEnabled(true)
    }

    override fun reloadData() {
        presenter.loadGroupsItems()
    }

    override fun setCallback(callback: StringCallback?) {
        listener2 = callback
    }

    override fun showShareDialog(query: String) {
        // The query goes to the adapter's filter, and updateEmptyHint handles the hint while the
        // filter is active.
        adapter.filter.filter(query)
    }

    override fun onFilterChanged(message: String?) {
        presenter.onGroupRenamed(message)
    }

    override fun moveToLocation(lat: Double, lng: kotlin.Double) {
        // Passes a nullable MainActivity to ViewUtils.openMaps, with 0 as its final argument.
        ViewUtils.openMaps((activity as? MainActivity), lat, lng, 0)
    }

    override fun onSearchShown(isEmptySearchView: Boolean) {
        // The first argument is true only when the adapter currently has no items.
        presenter.loadGroupsItems(adapter.getItemCount() == 0)
    }
}
