/*
 * Shows the user's units in a RecyclerView driven by a UnitsPresenter, with UnitsState keeping a
 * snapshot of the list. onCreateView builds the adapter with card-click and promo-card callbacks,
 * an optional swipe-to-delete helper, and an observer that reports the item count to the activity.
 * Each attach goes through setBlockScreenEnabled(true) to load and refresh. Presenter callbacks
 * such as onUnitsLoaded fill the adapter, update the empty hint and the search title, and store
 * the units in the view state. The navigationPending and addPending flags carry state between
 * clicks, dialogs and loads, and eventListener clears the list on reset or reload events.
 */
package app.monitoring2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import app.commands.CommandsArgs
import app.ui.binding.UnitsBinding
import app.promo.PromoUnitCardListener
import app.monitoring.MonitoringCardController
import app.monitoring.MonitoringContainerController
import app.reload.ReloadEvents
import app.reset.ResetEvents
import app.ui.common.ItemClickListener
import app.ui.SwipeToDeleteCallback
import utils.ViewUtils
import dialogs.DialogUtils
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import java.util.Locale

class UnitsFragment constructor(private val keepOpen: Boolean = false) :
    ViewStateScreen<UnitsView, UnitsPresenter, UnitsState>(),
    UnitsView,
    MessageView {

    private var titleListener: StringCallback? = null

    private lateinit var binding: UnitsBinding
    lateinit var unitsAdapter: UnitsListAdapter

    /**
     * Built in onCreateView with that view's adapter; null when no activity is attached.
     */
    private var swipeCallback: ItemTouchHelper? = null

    var navigationPending: Boolean = false
    private var isActive: Boolean = true

    private var swipeEnabled : Boolean = false
    private var addPending : Boolean = false

    override fun createPresenter(): UnitsPresenter {
        val presenter = component.getUnitsPresenter()

        // With keepOpen set, the presenter is told its initial load is done before it is handed
        // back, so this happens once each time a presenter is created.
        if(keepOpen) {
            presenter.onInitialLoadDone()
        }

        return presenter
    }

    override fun createViewState(): UnitsState = UnitsState()

    /**
     * Clears navigationPending only while an activity is attached, so a detail screen can be
     * opened again. With block true it resets the title to its zero-count form, asks the presenter
     * to load with true, then to refresh.
     */
    override fun setBlockScreenEnabled(block: Boolean) {
        if (activity != null) {
            navigationPending = false
        }

        if (block) {
            titleListener?.onResult(buildSearchTitle(0))
            presenter.loadUnits(true)
            presenter.refreshUnits()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {

        binding = UnitsBinding.inflate(inflater, container, false)

        unitsAdapter = UnitsListAdapter(
            recyclerView = binding.unitsRecyclerView,
            onItemClickListener = object : ItemClickListener<model.Unit> {
                override fun onItemClick(item: model.Unit, v: View, id: Int) {
                    // The id says which card control was tapped; any id not listed falls to the
                    // else branch, which opens the unit's details.
                    when (id) {
                        R.id.copyCoordinates -> {
                            // Locale.US keeps a dot as the decimal separator with seven decimals,
                            // e.g. 47.3769 and 8.5417 become "47.3769000, 8.5417000"; a null
                            // position formats as "null, null".
                            val latLong = String.format(
                                Locale.US, "%.7f, %.7f",
                                item.position?.latitude,
                                item.position?.longitude
                            )
                            presenter.onSearchQueryChanged(latLong)
                        }
                        R.id.itemBuildTrack -> presenter.onUnitSelected(item)
                        R.id.itemEditUnit -> presenter.onUnitEdit(item)
                        // The selection is a two-element list, the unit id followed by a null
                        // entry.
                        R.id.itemMakeReport -> presenter.setSelectedIds(listOf(
                            item.id,
                            null
                        ))
                        R.id.itemNavigationApps -> presenter.onLocationChanged(
                            item.position?.latitude,
                            item.position?.longitude
                        )
                        R.id.itemSendCommand -> {
                            // The presenter is notified before MainActivity is asked to show
                            // commands for this single unit id.
                            presenter.onUnitMenuOpened(item)
                            (activity!! as MainActivity).showCommands(
                                CommandsArgs(longArrayOf(item.id))
                            )
                        }
                        R.id.itemShareLocation -> presenter.selectUnits(longArrayOf(item.id))
                        else -> if (!navigationPending) {
                            // Set before dispatching so repeated taps send no second
                            // ShowUnitDetails until hideDialog or an attached
                            // setBlockScreenEnabled clears it.
                            navigationPending = true

                            activity?.let {
                                it.dispatchEvent(
                                    MonitoringContainerController.ShowUnitDetails(
                                        item.id,
                                        item.name,
                                        item
                                    ))
                            }
                        }
                    }
                }
            },
            promoUnitCardListener = object : PromoUnitCardListener {
                override fun onPositiveClick() {
                    // Every promo-card button clears addPending, so the header is dropped at the
                    // next onUnitsLoaded; only the positive click reloads.
                    addPending = false
                    presenter.reload()
                }

                override fun onNegativeClick() {
                    addPending = false
                    presenter.onDestroy()
                }

                override fun onCloseClick() {
                    addPending = false
                    presenter.onDestroy()
                    presenter.clearSelection()
                }
            },
            controller = this
        )
        unitsAdapter.setDismissible(true)
        // Built only when an activity exists; setEmptyState later attaches it to or detaches it
        // from the list.
        swipeCallback = activity?.let {
            ItemTouchHelper(
                SwipeToDeleteCallback(
                    it,
                    unitsAdapter,
                    R.color.background_neutral,
                    R.drawable.ic_delete_from_list
                )
            )
        }

        binding.unitsRecyclerView.run {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            itemAnimator = null
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = unitsAdapter
            setHasFixedSize(true)
            // The pool for view type 0 is unbounded, so rows of that type scrolled off screen are
            // kept for reuse instead of discarded.
            recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Any scroll state change, including back to idle, hides the keyboard.
                    hideKeyboardDelayed()
                }
            })
        }

        unitsAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // onChanged fires on whole-data-set notifications, not on item-range ones; the
            // activity then receives the adapter's current itemCount.
            override fun onChanged() {
                super.onChanged()
                activity?.let {
                    it.dispatchEvent(
                        MonitoringCardController.OnItemsChanged(unitsAdapter.itemCount)
                    )
                }
            }
        })

        return binding.root
    }

    /** The list loads (and listens) whenever it is shown. */
    override fun onAttach(view: View) {
        super.onAttach(view)
        // Each attach reloads the list and resets navigationPending through the same path used for
        // blocking the screen.
        setBlockScreenEnabled(true)
    }

    override fun buildSearchTitle(units: Int): String? {
        return activity?.let {
            // For zero units every "0" character is removed from the formatted text, so if the
            // resource read "Search among %d units" the result would be "Search among  units"; any
            // other zero in the string is removed too.
            var title = String.format(it.resources.getString(R.string.search_among_units), units)
            if (units == 0) {
                title = title.replace("0", "")
            }
            title
        }
    }

    fun updateEmptyHint(emptyText: Int) {
        // A visible hint is hidden when emptyText is nonzero, a hidden one is shown when emptyText
        // is zero; any other combination leaves it unchanged.
        if (binding.noUnitsHint.visibility == View.VISIBLE) {
            if (emptyText != 0) {
                ViewUtils.hide(binding.noUnitsHint)
            }
        } else if (emptyText == 0) {
            ViewUtils.show(binding.noUnitsHint)
        }
    }

    override fun hideDialog() {
        navigationPending = false
    }

    override fun onSearchShown(isShow: Boolean) {
        // Passes true only when the adapter holds no items.
        presenter.loadUnits(unitsAdapter.itemCount == 0)
        titleListener?.onResult(buildSearchTitle(0))
    }

    override fun onUnitsLoaded(units: List<model.Unit>, clearSearch: Boolean) {
        // The hint follows list emptiness only while no filter query is set, so a filter with no
        // matches does not show it.
        if (unitsAdapter.filterQuery.isNullOrEmpty()) {
            ViewUtils.setVisible(units.isEmpty(), binding.noUnitsHint)
        }

        unitsAdapter.unitListPresenter = presenter
        // The promo header is shown only when showEmptyView has set addPending and at least one
        // unit arrived.
        unitsAdapter.hasHeader = units.isNotEmpty() && addPending
        unitsAdapter.setUnits(units)

        binding.unitsRecyclerView.invalidate()

        // The view state keeps at most the first 15 units
        getViewState()?.setUnits(ArrayList(units.subList(0, if (units.size > 15) 15 else units.size)))
        titleListener?.onResult(buildSearchTitle(units.size))

        // Only loads marked clearSearch tell the activity's shared state that units have loaded.
        if (clearSearch) {
            (activity as? MainActivity)?.sharedState?.dispatch(
                MonitoringContainerController.UnitsLoaded
            )
        }
    }

    override fun onCoordinatesChanged(latitude: Double, longitude: Double) {
        ViewUtils.openMaps((activity as? MainActivity), latitude, longitude, 0)
    }

    override fun onFilterChanged(newFilter: String?) {
        // Filter changes are ignored until the view exists.
        if (view != null) presenter.onFilterChanged(newFilter)
    }

    override fun setRefreshing(refreshing: Boolean) {
        if(isActive) {
            (activity as? MainActivity)?.sharedState?.dispatch(
                MonitoringContainerController.OnChangeProgressBarState(
                    refreshing
                )
            )

            // Starting a refresh hides the empty hint so it is not shown alongside the progress
            // indicator.
            if(refreshing) {
                ViewUtils.hide(binding.noUnitsHint)
            }
        }
    }

    override fun setCallback(listener: StringCallback?) {
        titleListener = listener
    }

    override fun onRetry() {
        presenter.loadUnits()
        titleListener?.onResult(buildSearchTitle(0))
    }

    override fun showShareDialog(query: String) {
        // The card's restored search text can arrive before this list has its view.
        if (view != null) unitsAdapter.filter.filter(query)
    }

    override fun showEmptyView() {
        addPending = true
    }

    override fun showContent() {
        // The first lambda calls presenter.detach and the second presenter.attach; which dialog
        // choice runs each is decided by DialogUtils.confirm.
        activity?.let { DialogUtils.confirm(
            it,
            "Add new units?",
            {
                presenter.detach()
            },
            {
                presenter.attach()
            })
        }
    }

    override fun setEmptyState(emptyFilter: Boolean) {
        // Returns before touching binding, which is only set in onCreateView.
        if (view == null) {
            return
        }

        swipeEnabled = emptyFilter

        // A true emptyFilter removes the swipe helper, false attaches it; with no helper built
        // both are no-ops.
        if (emptyFilter) {
            swipeCallback?.attachToRecyclerView(null)
        } else {
            swipeCallback?.attachToRecyclerView(binding.unitsRecyclerView)
        }
    }

    override fun getListener(): ControllerEventListener {
        return eventListener
    }

    private val eventListener: ControllerEventListener = object :
        ControllerEventListener {
        override fun onEvent(controllerEvent: AlertEvent) {
            // ResetList is matched by type and ReloadList by equality; both show progress and
            // empty the adapter until the next load fills it.
            if (controllerEvent is ResetEvents.ResetList || controllerEvent == ReloadEvents.ReloadList) {
                setRefreshing(true)
                unitsAdapter.clearUnits()
            }
        }
    }
}
