/*
 * Runs a unit's details screen: a unit card above a two-page pager, with the info page at 0 and
 * the history page at 1. It keeps the monitoring container in step by dispatching events through
 * the activity. onCreateView inflates the binding and fetches the card view model. onAttach asks
 * the presenter to refresh the unit, and each showUnitInfo rebinds the card and recomputes the
 * panel height. The pager and tabs are built only in showSelection, which restores the tab and
 * panel state; onDetach saves them by ordinal. The closing flag ties closeScreen to
 * updateMinHeight so that no panel height is sent after the screen has closed.
 */
package app.unitdetails

import app.monitoring.MonitoringCardController
import app.monitoring.MonitoringContainerController
import app.monitoring.MonitoringSlidingListener
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon.presentation.support.views.SwipeViewPager
import app.ui.binding.UnitDetailsBinding
import app.unit.history.UnitHistoryController
import app.unitinfo.UnitInfoController
import ch.twotrack.twotrackgpstracking.R
import presentation.unitcard.UnitCard
import presentation.unitcard.UnitCardHeader
import model.Unit
import app.unitcard.unitCardState
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import theme.AppTheme
import app.unitcard.UnitCardViewModel
import app.unitcard.UnitCardUiState
import app.access.AccessFlag
import java.util.LinkedHashMap
import java.util.Locale
import utils.ViewUtils
import ui.GeoFencesFragment
import app.menu.UnitPopupMenu
import app.alert.ControllerEventListener
import app.alert.dispatchEvent
import app.alert.StatusView
import app.alert.ViewStateScreen
import app.alert.AlertEvent
import app.commands.CommandsArgs

/**
 * The init block writes the four constructor values into args, so the Bundle constructor rebuilds
 * an equal controller; summaryState picks which list closeScreen reopens.
 */
class UnitDetailsController(
    private var unitId: Long,
    private var unitName: String?,
    private var unit: Unit?,
    private var summaryState: UnitDetailsController.Companion.SummaryState
) : ViewStateScreen<UnitDetailsView, UnitDetailsContract, UnitDetailsStateSaver>(),
    UnitDetailsView, UnitHistoryController.TrackDrawer, MonitoringSlidingListener {

    /**
     * Reads the keys that init writes. Bundle.getInt gives 0 for an absent FromSummary, which
     * fromInt maps to UNITS_SCREEN.
     */
    constructor(args: Bundle) : this(
        args.getLong("UnitId"),
        args.getString("UnitName"),
        args.getParcelable<Unit>("unit"),
        UnitDetailsController.Companion.SummaryState.fromInt(args.getInt("FromSummary"))
    )

    init {
        args.apply {
            putLong("UnitId", unitId)
            putString("UnitName", unitName)
            putParcelable("unit", unit)
            putInt("FromSummary", summaryState.ordinal)
        }
    }

    private lateinit var binding: UnitDetailsBinding
    private var unitCardController: UnitCardViewModel? = null
    private var pagerAdapter: UnitDetailsPagerAdapter? = null
    /**
     * Page index, either 0 (info) or 1 (history). It picks both the height formula in
     * updateMinHeight and whether bindUnit draws the full card or only its header.
     */
    private var selectedTab: Int = 0
    /**
     * Set only in showUnitInfo; setReportExecuting does nothing while it is null.
     */
    private var loadedUnit: Unit? = null
    private var unitHasCommands = false
    private var unitHasReportTemplates = false
    /**
     * Set by closeScreen and cleared by onAttach. It is checked both before and inside the posted
     * height dispatch, since closeScreen can run between the two.
     */
    private var closing = false
    /**
     * Last height sent to the container; a dispatch happens only when a recomputed total differs
     * from it.
     */
    private var historyHeightPx = 0
    private var minVisibleHistoryHeight = 0
    /**
     * Starts false, so the first onTabSelected is not reported to the presenter.
     */
    private var tabChanging = false
    /**
     * Updated by onPanelStateChanged, and its ordinal is saved in onDetach.
     */
    private var slidingState = SlidingUpLayout.State.Closed
    private var childrenActive = true
    /**
     * Held false while showSelection changes the page, so onPageSelected passes false to
     * saveUnitDetailsTab for a restore and true for a user swipe.
     */
    private var swipeEnabled = true
    /**
     * Set by onDataChanged and consumed once by the next showSelection, which then reactivates the
     * pages.
     */
    private var hasChanges = false

    /**
     * Returned by getListener. It handles two event types and ignores all others.
     */
    private val eventListener = object : ControllerEventListener {
        override fun onEvent(event: AlertEvent) {
            when (event) {
                is OnMinVisibleHistoryHeight -> {
                    // The extra height counts only while the history tab is selected.
                    minVisibleHistoryHeight = event.heightPx
                    updateMinHeight()
                }

                is MonitoringContainerController.UnitCentered -> {
                    // On the history tab this stops page 1 and reactivates the screen, but it
                    // leaves selectedTab unchanged. The safe cast turns the stop into a no-op when
                    // page 1 is not a ViewLifecycle.
                    if (selectedTab != 0) {
                        (pagerAdapter?.getControllers()
                            ?.get(1) as? ViewLifecycle)
                            ?.onStop()
                        setChildrenActive(true)
                        setActive(true)
                    }
                    binding.viewPager.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Total for tab 0 is header + card - 12dp, and for tab 1 it is header + card +
     * minVisibleHistoryHeight. For example, header 100px, card 200px and 12dp = 36px (density 3)
     * give 264 on tab 0; with a minimum history height of 150 they give 450 on tab 1.
     */
    private fun updateMinHeight() {
        // Once closeScreen has sent UpdateSlidingUpPanel(null), a late bindUnit must not send a fresh
        // height to the container.
        if (closing) return
        if (selectedTab == 0) {
            val total = binding.header.measuredHeight + binding.unitCard.measuredHeight - ViewUtils.dpToPx(12f)
            if (historyHeightPx != total) {
                historyHeightPx = total
                // Posting delays the dispatch until after the current layout pass, so closing must
                // be checked again when the runnable runs.
                binding.unitCard.post {
                    if (!closing) activity?.let {
                        it.dispatchEvent(
                            MonitoringContainerController.UpdateSlidingUpPanel(historyHeightPx)
                        )
                    }
                }
            }
        } else {
            val total =
                binding.header.measuredHeight + binding.unitCard.measuredHeight + minVisibleHistoryHeight
            if (historyHeightPx != total) {
                historyHeightPx = total
                binding.unitCard.post {
                    if (!closing) activity?.let {
                        it.dispatchEvent(
                            MonitoringContainerController.UpdateSlidingUpPanel(historyHeightPx)
                        )
                    }
                }
            }
        }
    }

    /**
     * closing is set first, so later layout callbacks and runnables already posted stop sending
     * heights. The controller then pops itself, reopens the list chosen by summaryState (NO_SCREEN
     * reopens none), shows the bottom bar, clears the panel height with null and updates the card.
     */
    private fun closeScreen() {
        closing = true
        activity?.let { it.dispatchEvent(MonitoringContainerController.OnUnitDetailClosed) }
        getRouter().popCurrentController()
        when (summaryState) {
            Companion.SummaryState.UNITS_SCREEN -> activity?.let {
                it.dispatchEvent(GeoFencesFragment.OpenMotionStateUnits)
            }
            Companion.SummaryState.GEO_FENCES_SCREEN -> activity?.let {
                it.dispatchEvent(
                    GeoFencesFragment.OpenGeoFenceUnits
                )
            }
            else -> {}
        }
        activity?.let {
            it.dispatchEvent(MonitoringContainerController.ToggleBottomNavigationBar(true))
        }
        activity?.let { it.dispatchEvent(MonitoringContainerController.UpdateSlidingUpPanel(null)) }
        activity?.let { it.dispatchEvent(MonitoringCardController.Update) }
    }

    /**
     * Every tab change is reported to the container together with the unit id.
     */
    private fun setSelectedTab(tab: Int) {
        selectedTab = tab
        activity?.let {
            it.dispatchEvent(MonitoringContainerController.UnitDetailsChanged(unitId, tab))
        }
    }

    private fun setChildrenActive(active: Boolean) {
        childrenActive = active
        // Deactivating only clears the flag that showUnits checks. Children are not stopped
        // here.
        if (active) {
            // Each controller in the map is cast without a check, so each of them must implement
            // ViewLifecycle.
            pagerAdapter?.getControllers()?.forEach { (_, it) ->
                (it as ViewLifecycle).onStart()
            }
        }
    }

    /**
     * Builds the info and history tabs, each with an icon and a label. Only tab 0 is tinted here;
     * other tabs are tinted by TabSelectedListener when showSelection selects them.
     */
    private fun setupTabs(tab: Int) {
        binding.tabLayout.let { tabLayout ->
            binding.viewPager.let { pager ->
                // Each restore builds the tabs anew instead of adding to the ones there.
                tabLayout.clearOnTabSelectedListeners()
                tabLayout.removeAllTabs()
                listOf(
                    R.drawable.ic_info to getStringOrEmpty(R.string.page_title_info),
                    R.drawable.ic_history to getStringOrEmpty(R.string.tab_history)
                ).forEach { (icon, label) ->
                    val tabView = tabLayout.newTab()
                    val tabLayoutView =
                        LayoutInflater.from(activity).inflate(R.layout.tab_unit_details, null)
                    tabLayoutView.findViewById<ImageView>(R.id.icon).setImageResource(icon)
                    tabLayoutView.findViewById<TextView>(R.id.title).text = label
                    tabView.customView = tabLayoutView
                    tabLayout.addTab(tabView)
                }
                if (tab == 0) {
                    pager.currentItem = 0
                    tabLayout.getTabAt(0)?.customView?.let { view -> tintTab(view, true) }
                    tabLayout.getTabAt(1)?.customView?.let { view -> tintTab(view, false) }
                }
                // The listener is added after the tabs, so adding the first tab, which TabLayout
                // selects by itself, does not reach onTabSelected.
                tabLayout.addOnTabSelectedListener(TabSelectedListener(pager))
            }
        }
    }

    /**
     * Wires the menu touch, binds the constructor's unit when one was given, and recomputes the
     * height on every layout of the card.
     */
    private fun bindViews() {
        binding.apply {
            // Only a released touch is consumed and forwarded to the container
            menu.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        activity?.let {
                            it.dispatchEvent(
                                MonitoringContainerController.CenterOnUnit
                            )
                        }
                        true
                    }

                    else -> false
                }
            }
        }
        // A controller rebuilt from a Bundle without a unit shows no card until showUnitInfo
        // delivers one.
        unit?.let { bindUnit(it) }
        binding.unitCard.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateMinHeight() }
    }

    /**
     * The adapter is made once and reused for every new view, keeping state for both pages. Page
     * listeners are cleared before one is added, so repeated showSelection calls do not stack
     * them.
     */
    private fun setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = UnitDetailsPagerAdapter(this).apply {
                setMaxPagesToStateSave(2)
            }
        }
        binding.apply {
            viewPager.adapter = pagerAdapter
            viewPager.clearOnPageChangeListeners()
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // setSelectedTab runs first, so the checks below see the new tab. Moving to the
                // info page stops the history page and reactivates the screen.
                override fun onPageSelected(position: Int) {
                    setSelectedTab(position)
                    if (selectedTab == 0) {
                        (pagerAdapter?.getControllers()
                            ?.get(1) as? ViewLifecycle)
                            ?.onStop()
                    }
                    // The second argument is a fixed 1 here, unlike onDetach, which passes the
                    // sliding state ordinal.
                    presenter.saveUnitDetailsTab(
                        position,
                        1,
                        swipeEnabled
                    )
                    // Turns on the block screen only for the page now shown.
                    pagerAdapter?.notifyVisible(position)
                    if (position == 0) {
                        setChildrenActive(true)
                        setActive(true)
                    }
                    binding.viewPager.adapter?.notifyDataSetChanged()
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }

    /**
     * Uses the primary color when active and the secondary text color otherwise. SRC_IN recolors
     * only the opaque pixels of the icon.
     */
    private fun tintTab(v: View, active: Boolean) {
        val icon = v.findViewById<ImageView>(R.id.icon)
        val title = v.findViewById<TextView>(R.id.title)
        val activeColor = ContextCompat.getColor(v.context, R.color.colorPrimary)
        val nonActiveColor = ContextCompat.getColor(v.context, R.color.text_secondary)
        icon.setColorFilter(if (active) activeColor else nonActiveColor, PorterDuff.Mode.SRC_IN)
        title.setTextColor(if (active) activeColor else nonActiveColor)
    }

    /**
     * Resets the card view model before pushing the new state and starting a load. While the view
     * model is null the card content is left as it is, but the height is still recomputed.
     */
    private fun bindUnit(unit: Unit) {
        this.unit = unit
        unitCardController?.apply {
            reset()
            updateUnit(unit.id, unit.position, unitCardState(unit, binding.unitCard.context))
            loadUnit(unit.id, unit.position)
            binding.unitCard.setContent {
                AppTheme {
                    // The tab listener calls bindUnit on each selection, so switching tabs swaps
                    // the full card for the header and back.
                    if (selectedTab == 0) {
                        UnitCard(
                            this@apply,
                            UnitCardUiState(unit),
                            expanded = false,
                            onClick = { presenter.trackUnitDetailsOpened() },
                            onClose = { closeScreen() }
                        )
                    } else {
                        UnitCardHeader(
                            UnitCardUiState(unit),
                            expanded = false,
                            onClick = { presenter.trackUnitDetailsOpened() },
                            onClose = { closeScreen() }
                        )
                    }
                }
            }
        }
        updateMinHeight()
    }

    // Restores the saved tab and sliding panel state
    override fun showSelection(position: Int, slidingStateIndex: Int) {
        setupPager()
        setupTabs(position)
        // slidingStateIndex must be a valid State ordinal or this throws. It pairs with the
        // ordinal saved in onDetach.
        val state = SlidingUpLayout.State.values()[slidingStateIndex]
        activity?.let {
            it.dispatchEvent(
                MonitoringContainerController.UpdateSlidingUpPanelState(state)
            )
        }
        // The assignment after select() sets tabChanging back to true even when select() reports a
        // reselection instead of a selection.
        swipeEnabled = false
        binding.viewPager.currentItem = position
        tabChanging = false
        binding.tabLayout.getTabAt(position)?.select()
        tabChanging = true
        // Pending data changes are applied once, and then the flag is cleared.
        if (hasChanges) {
            setActive(true)
            hasChanges = false
        }
        swipeEnabled = true
    }

    /**
     * Clearing closing lets a reattached screen send panel heights again. The container learns the
     * unit and the current tab before any data arrives.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        closing = false
        presenter.trackUnitDetailsOpened()
        presenter.refreshUnit(unitId)
        activity?.let {
            it.dispatchEvent(MonitoringContainerController.UnitDetailsChanged(unitId, selectedTab))
        }
    }

    /**
     * Does nothing without an activity. When active, it enables the block screen on the selected
     * page and refreshes the unit by the id stored in args. When inactive, it disables the block
     * screen on every page and cancels updates.
     */
    override fun setActive(active: Boolean) {
        if (activity == null) return
        if (active) {
            pagerAdapter?.notifyVisible(selectedTab)
            presenter.refreshUnit(args.getLong("UnitId"))
        } else {
            pagerAdapter?.notifyHidden()
            presenter.cancelUnitUpdates()
        }
    }

    /**
     * Reports are allowed only when the access level holds every bit of VIEW and EXEC_REPORTS. A
     * level with only VIEW, or a null level read as 0, fails the masked comparison.
     */
    override fun setReportExecuting(hideReports: Boolean) {
        if (loadedUnit != null) {
            presenter.observeUnitInfoTab()
            val requiredFlags = AccessFlag.VIEW.value or AccessFlag.EXEC_REPORTS.value
            val hasAttachedTemplates = unitHasReportTemplates && !hideReports
            val hasPosition = loadedUnit?.position != null
            val currentFlags = loadedUnit?.userAccessLevel ?: 0L
            val ableToMakeReports = (currentFlags and requiredFlags) == requiredFlags
            UnitPopupMenu.bind(
                binding.menuBinding,
                unitHasCommands,
                hasAttachedTemplates,
                hasPosition,
                ableToMakeReports
            ) { item ->
                when (item.itemId) {
                    // Asks the presenter first, then opens the commands screen for this unit alone
                    // and deactivates this screen.
                    R.id.itemSendCommand -> {
                        loadedUnit?.let { presenter.sendCommand(it) }
                        (activity as? MainActivity)?.showCommands(
                            CommandsArgs(longArrayOf(unitId))
                        )
                        setActive(false)
                    }

                    R.id.itemShareLocation -> presenter.shareLocation(longArrayOf(unitId))

                    R.id.itemNavigationApps -> presenter.openMaps(
                        loadedUnit?.position?.latitude,
                        loadedUnit?.position?.longitude
                    )

                    // Locale.US keeps the dot as the decimal separator on every device. For
                    // example, 47.3769 and 8.5417 become "47.3769000, 8.5417000".
                    R.id.copyCoordinates -> presenter.copyCoordinates(
                        String.format(
                            Locale.US, "%.7f, %.7f",
                            loadedUnit?.position?.latitude,
                            loadedUnit?.position?.longitude
                        )
                    )

                    // This screen is popped before the report starts. The same happens for
                    // building a track.
                    R.id.itemMakeReport -> {
                        getRouter().popCurrentController()
                        presenter.reportFromMenu(
                            listOf(unitId, null)
                        )
                    }

                    R.id.itemBuildTrack -> {
                        getRouter().popCurrentController()
                        loadedUnit?.let { presenter.trackUnit(it) }
                    }

                    R.id.itemEditUnit -> loadedUnit?.let { presenter.editUnit(it) }
                }
                true
            }
        }
    }

    /**
     * The view model is fetched before bindViews, because bindViews can call bindUnit, which needs
     * it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        unitCardController = component.unitCardViewModel()
        binding = UnitDetailsBinding.inflate(inflater, container, false)
        bindViews()
        return binding.root
    }

    /**
     * Saves the current tab and panel state by ordinal. showSelection reads them back, so
     * reordering State changes what saved values mean.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        presenter.saveUnitDetailsTab(
            selectedTab,
            slidingState.ordinal
        )
    }

    /**
     * The changed argument is ignored; any call marks the data for the next showSelection.
     */
    override fun onDataChanged(changed: Boolean) {
        presenter.refreshReportState()
        hasChanges = true
    }

    /**
     * Dispatches a speeding event only when a new event exists.
     */
    override fun showSpeedingTrack(oldEvent: UnitEvent, newEvent: UnitEvent?) {
        if (oldEvent != null && newEvent != null) {
            activity?.let {
                it.dispatchEvent(
                    MonitoringContainerController.CreateSpeedingEvent(oldEvent, newEvent)
                )
            }
        }
    }

    /**
     * Always asks for the unit info. It updates the command and report flags from the unit in the
     * list that has this id, and keeps the old flags if there is none.
     */
    override fun showUnits(units: List<Unit>) {
        presenter.loadUnitInfo(unitId)
        // After showEventTrack has cleared childrenActive, the unit's command and report flags stay
        // as they were.
        if (childrenActive) {
            units.find { it.id == unitId }?.let {
                unitHasCommands = it.hasCommands
                unitHasReportTemplates = it.hasReportTemplates
            }
        }
    }

    /**
     * Records the state only; nothing is dispatched until onDetach saves it.
     */
    override fun onPanelStateChanged(onOpen: SlidingUpLayout.State, touch: Boolean) {
        slidingState = onOpen
    }

    override fun showUnitInfo(unit: Unit) {
        loadedUnit = unit
        bindUnit(unit)
        // A new view gets its tabs, the saved tab and the menu once its unit is known.
        if (binding.tabLayout.tabCount == 0) refreshData()
    }

    override fun openMaps(lat: Double, lon: Double) {
        ViewUtils.openMaps(activity as? MainActivity, lat, lon, 0)
    }

    /**
     * Each selection moves the pager, tints the tab and rebinds the unit, so the card matches the
     * new tab.
     */
    inner class TabSelectedListener(private val pager: SwipeViewPager) :
        TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {}

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let {
                pager.currentItem = it.position
                tintTab(it.view, true)
                unit?.let(this@UnitDetailsController::bindUnit)
                // The first selection, which comes from the restore in showSelection, is not
                // reported to the presenter. Every later user selection is reported.
                if (tabChanging) {
                    presenter.trackTabSelected(it.position)
                }
                tabChanging = true
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.let {
                tintTab(it.view, false)
            }
        }
    }

    /**
     * Holds the two page controllers by position. A router that already has a root gives back its
     * tagged controller; otherwise a new page is built from the host's args. Page 1 requires the
     * host to be a UnitDetailsController.
     */
    private class UnitDetailsPagerAdapter(private val host: Controller) :
        RouterPagerAdapter(host) {
        private var controllers: MutableMap<Int, Controller> = LinkedHashMap()
        override fun getCount(): Int {
            return 2
        }

        override fun configureRouter(router: Router, position: Int) {
            controllers[position] = when {
                router.hasRootController() -> when (position) {
                    0 -> router.getControllerWithTag(UnitInfoController.TAG) as UnitInfoController
                    else -> router.getControllerWithTag(UnitHistoryController.TAG) as UnitHistoryController<UnitDetailsController>
                }

                else -> when (position) {
                    0 -> UnitInfoController(
                        host.args.getLong("UnitId"),
                        host.args.getString("UnitName"),
                        host.args.getBoolean("IsFromMap")
                    )

                    else -> UnitHistoryController(
                        host.args.getLong("UnitId"),
                        host.args.getString("UnitName"),
                        host as UnitDetailsController
                    )
                }
            }
            // The tags set here are the ones looked up above, so a restored router finds its
            // controller again.
            when (position) {
                0 -> controllers[position]?.let {
                    router.setRoot(
                        RouterTransaction.with(it)
                            .tag(UnitInfoController.TAG)
                            .pushChangeHandler(FadeChangeHandler(false))
                            .popChangeHandler(FadeChangeHandler(false))
                    )
                }

                else -> controllers[position]?.let {
                    router.setRoot(
                        RouterTransaction.with(it)
                            .tag(UnitHistoryController.TAG)
                            .pushChangeHandler(FadeChangeHandler(false))
                            .popChangeHandler(FadeChangeHandler(false))
                    )
                }
            }
            router.rebindIfNeeded()
        }

        fun getControllers(): Map<Int, Controller> = controllers

        /**
         * Disables the block screen on every page that implements StatusView.
         */
        fun notifyHidden() {
            controllers.forEach {
                if (it.value is StatusView) {
                    (it.value as StatusView).setBlockScreenEnabled(false)
                }
            }
        }

        /**
         * Enables the block screen only on the page whose position equals visibleIdx and disables
         * it on the others.
         */
        fun notifyVisible(visibleIdx: Int) {
            controllers.forEach {
                if (it.value is StatusView) {
                    (it.value as StatusView).setBlockScreenEnabled(it.key == visibleIdx)
                }
            }
        }
    }

    override fun createPresenter(): UnitDetailsContract {
        return component.unitDetailsPresenter()
    }

    override fun createViewState(): UnitDetailsStateSaver {
        return UnitDetailsStateSaver()
    }

    override fun refreshData() {
        presenter.refreshReportState()
    }

    override fun showEventTrack(unitEvent: UnitEvent) {
        // Stops showUnits from updating the flags. Events with a type of -2 or lower are not
        // forwarded to the container.
        setChildrenActive(false)
        if (unitEvent.type > -2) {
            activity?.let {
                it.dispatchEvent(MonitoringContainerController.CreateEventMarker(unitEvent))
            }
        }
    }

    /**
     * Back is always consumed, and it closes the screen the same way the card's close action does.
     */
    override fun handleBack(): Boolean {
        closeScreen()
        return true
    }

    override fun getListener(): ControllerEventListener = eventListener

    companion object {
        enum class SummaryState {
            UNITS_SCREEN, GEO_FENCES_SCREEN, NO_SCREEN;

            companion object {
                /**
                 * Maps an ordinal to a state; for example, 1 gives GEO_FENCES_SCREEN, while null
                 * or 7 gives NO_SCREEN.
                 */
                fun fromInt(state: Int?): SummaryState {
                    return entries.find { state != null && it.ordinal == state } ?: NO_SCREEN
                }
            }
        }
    }

    /**
     * Handled by eventListener, which stores the height and recomputes the panel height.
     */
    data class OnMinVisibleHistoryHeight(val heightPx: Int) : AlertEvent
}
