/*
 * Runs a monitoring card inside a sliding-up panel: a row of tab toggle buttons built from
 * settings, a search field, a popup menu, and a child router whose root page follows the chosen
 * tab and view mode. showSettings starts the setup, and each tab check goes through
 * TabToggleListener, which saves the tab and swaps the child root. Panel changes from
 * onPanelStateChanged and item counts from OnItemsChanged events both feed updateSlidingStateNow,
 * which sets the toolbar scroll flags. Entering search saves the panel state in
 * pendingSlidingState and forces the panel fully open, and leaving search restores that state on a
 * later frame. binding and router exist only after onCreateView.
 */
package app.monitoring

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import app.alert.AlertEvent
import app.alert.ControllerEventListener
import app.alert.dispatchEvent
import app.alert.MessageView
import app.alert.StatusView
import app.alert.StringCallback
import app.alert.ViewStateScreen
import utils.ViewUtils
import app.groups.GroupsFragment
import app.monitoring2.UnitsFragment
import app.ui.binding.MonitoringCardBinding
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import ui.GeoFencesFragment

class MonitoringCardController :
    ViewStateScreen<MonitoringCardView, MonitoringCardPresenter, MonitoringCardViewState>(),
    MonitoringCardView,
    MonitoringSlidingListener {
    private lateinit var binding: MonitoringCardBinding
    /**
     * Child router on binding.container, created in onCreateView; while it is null, the
     * page-opening methods return early and top-child lookups do nothing.
     */
    private var router: Router? = null
    /**
     * Last panel state chosen by the user, written only when fromUser is true. While null,
     * updateSlidingStateNow leaves the toolbar alone on the monitoring tab.
     */
    private var slidingState: SlidingUpLayout.State? = null
    /**
     * Panel state to return to after search; set by enterSearchMode and cleared once restored or
     * when the panel leaves FullyOpened.
     */
    private var pendingSlidingState: SlidingUpLayout.State? = null
    /**
     * Latest count from OnItemsChanged; null until the first event, and null leaves the toolbar
     * flags unchanged on the monitoring tab.
     */
    private var itemCount: Int? = null
    /**
     * Throws IllegalStateException when the controller's activity is missing or is not a
     * MainActivity.
     */
    private val activity: MainActivity
        get() = this.getActivity() as? MainActivity ?: error("Controller is not attached to activity")
    private var settings = MonitoringCardSettingsDomain()
    /**
     * Stays true until the first checked-tab callback, so the selection made by setupTabs itself
     * sends no "switch_monitoring_tab" message.
     */
    private var initialTabPending = true
    private var tab = MonitoringCardSettingsDomain.Tab.MONITORING
    /**
     * Maps each generated button id to its tab; TabToggleListener looks up checked ids here.
     */
    private var tabItems = emptyList<MonitoringToggleButton>()

    /**
     * Returned from getListener; handles the two event types declared at the bottom of this class.
     */
    private val eventListener = object : ControllerEventListener {
        override fun onEvent(controllerEvent: AlertEvent) {
            when (controllerEvent) {
                Update -> dispatchTopScreenNow()
                is OnItemsChanged -> {
                    // The count is stored first so the recomputation right after sees the new
                    // value.
                    setItemCount(controllerEvent.itemCount)
                    updateSlidingStateNow()
                }
            }
        }
    }

    /**
     * settings and tab are stored before setupTabs, which reads settings.tabs for the buttons and
     * this.tab for the initial check.
     */
    override fun showSettings(settings: MonitoringCardSettingsDomain, tab: MonitoringCardSettingsDomain.Tab) {
        this.settings = settings
        this.tab = tab
        setupTabs()
        bindSearchField()
        bindMenuButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        binding = MonitoringCardBinding.inflate(inflater, container, false)
        // Pages set with setRoot are placed in binding.container through this router.
        router = getChildRouter(binding.container)
        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Resets the search UI on creation; pendingSlidingState is still null, so the posted
        // restore dispatches nothing.
        exitSearchMode(true)
    }

    override fun onSearchShown(show: Boolean) {
        setBlockScreenEnabled(true)
    }

    override fun onPanelStateChanged(state: SlidingUpLayout.State, fromUser: Boolean) {
        // Any state other than full open ends search without a posted restore and drops the saved
        // state, so an earlier posted restore finds nothing to send.
        if (state != SlidingUpLayout.State.FullyOpened) {
            exitSearchMode(false)
            pendingSlidingState = null
        }
        if (fromUser) {
            slidingState = state
            // Example: a user drag to Opened saves HALF_EXPANDED through the presenter.
            val domainState = when (state) {
                SlidingUpLayout.State.Closed -> MonitoringCardSettingsDomain.State.COLLAPSED
                SlidingUpLayout.State.Opened -> MonitoringCardSettingsDomain.State.HALF_EXPANDED
                SlidingUpLayout.State.FullyOpened -> MonitoringCardSettingsDomain.State.EXPANDED
            }
            settings = settings.copy(state = domainState)
            presenter.saveSettings(settings)
        }
        // Runs for user and non-user changes alike, so the toolbar follows every panel move.
        updateSlidingStateNow()
    }

    /**
     * Forwards only to a top child that still has a view and implements StatusView.
     */
    override fun setBlockScreenEnabled(blocked: Boolean) {
        (router?.backstack?.lastOrNull()?.controller?.takeIf { it.view != null } as? StatusView)?.setBlockScreenEnabled(blocked)
    }

    override fun createPresenter(): MonitoringCardPresenter {
        return component.monitoringCardPresenter()
    }

    override fun createViewState(): MonitoringCardViewState {
        return MonitoringCardViewState()
    }

    override fun onRetry() {
        setBlockScreenEnabled(true)
    }

    override fun getListener(): ControllerEventListener {
        return eventListener
    }

    private fun setupTabs() {
        val buttonGroup = binding.monitoringButtonToggleGroup

        // With one tab the group is hidden, but its button is still built and checked below, so
        // the page still opens.
        if (settings.tabs.size == 1) {
            ViewUtils.hide(binding.monitoringButtonToggleGroup)
        }

        tabItems = settings.tabs.map {
            MonitoringToggleButton(
                viewId = View.generateViewId(),
                tab = it,
                title = when (it) {
                    MonitoringCardSettingsDomain.Tab.MONITORING -> getStringOrEmpty(R.string.tab_units)
                    MonitoringCardSettingsDomain.Tab.SUMMARY -> getStringOrEmpty(R.string.summary)
                }
            )
        }

        tabItems.forEach { toggleButton ->
            buttonGroup.addView(createTabButton(toggleButton))
        }

        // Falls back to the first tab when the stored tab is not offered, for example tab SUMMARY
        // with tabs [MONITORING]. first() throws NoSuchElementException when settings.tabs is
        // empty.
        val initialTab = tabItems.firstOrNull { it.tab == tab } ?: tabItems.first()

        buttonGroup.apply {
            // The listener is added before check, so the initial check triggers onButtonChecked
            // and opens the first page.
            addOnButtonCheckedListener(TabToggleListener())
            // Generated ids differ between runs, so the group keeps no saved checked state.
            isSaveEnabled = false
            isSingleSelection = true
            // With selection required, a tap on the checked button does not leave the group with
            // nothing selected.
            isSelectionRequired = true
            elevation = 0f
            check(initialTab.viewId)
        }
    }

    private fun setTab(tab: MonitoringCardSettingsDomain.Tab) {
        this.tab = tab
    }

    private inner class TabToggleListener : MaterialButtonToggleGroup.OnButtonCheckedListener {
        override fun onButtonChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
            // Toggle groups also report the button that was unchecked; only the newly checked one
            // is handled.
            if (!isChecked) return

            // Ids not produced by setupTabs are ignored.
            val toggleButton = tabItems.firstOrNull { it.viewId == checkedId } ?: return
            if (!initialTabPending) {
                presenter.showMessage("switch_monitoring_tab")
            }
            initialTabPending = false

            setTab(toggleButton.tab)
            presenter.saveTab(tab)

            // Runs after setTab, so the toolbar rule uses the new tab; on SUMMARY it collapses
            // unless the panel is Closed.
            updateSlidingStateNow()
            when (toggleButton.tab) {
                MonitoringCardSettingsDomain.Tab.MONITORING -> {
                    showMonitoringBarNow()

                    // unitsShown picks the units list over the groups page; false keeps unit info
                    // visible on a tab switch.
                    if (settings.unitsShown) {
                        openUnitsViewNow(false)
                    } else {
                        openMonitoringPageNow()
                    }
                }
                MonitoringCardSettingsDomain.Tab.SUMMARY -> {
                    hideMonitoringBarNow()
                    // The summary page has no search, so search mode ends and the saved panel
                    // state is restored.
                    exitSearchMode(true)
                    openStatusesPageNow()
                }
            }
        }
    }

    /**
     * Each text change toggles the clear button and passes the query to the top child if it is a
     * MessageView with a live view.
     */
    private fun bindSearchField() {
        ViewUtils.watchTextChanges(binding.itemSearchField) { query ->
            binding.clearSearchButton.isVisible = query.isEmpty().not()

            // let runs on the nullable controller; the is-check also rules out null.
            router?.backstack?.lastOrNull()?.controller.let {
                if (it is MessageView && it.view != null) {
                    it.showShareDialog(query)
                }
            }
        }
        binding.clearSearchButton.setOnClickListener {
            binding.itemSearchField.text.clear()
        }
        // Only gaining focus reacts here; leaving search needs disableSearchMode, a panel change
        // or a tab switch.
        binding.itemSearchField.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                enterSearchMode()
            }
        }
        binding.disableSearchMode.setOnClickListener {
            exitSearchMode(collapsePanel = true)
        }
    }

    /**
     * Saves the user's panel state, swaps the menu button for the exit button, asks the activity
     * to open the panel fully, and tells the top MessageView where the search started.
     */
    private fun enterSearchMode() {
        pendingSlidingState = slidingState

        ViewUtils.hide(binding.openMonitoringMenu)
        ViewUtils.show(binding.disableSearchMode)

        val updateStateEvent = MonitoringContainerController.UpdateSlidingUpPanelState(SlidingUpLayout.State.FullyOpened)
        activity.dispatchEvent(updateStateEvent)

        router?.let { router ->
            val stack = router.backstack
            if (stack.isNotEmpty()) {
                val controller = stack.last().controller
                if (controller is MessageView) {
                    // Suffix describing the panel state the search was started from
                    val suffix = when (pendingSlidingState) {
                        SlidingUpLayout.State.Closed -> "_b"
                        SlidingUpLayout.State.Opened -> "_c"
                        SlidingUpLayout.State.FullyOpened -> "_t"
                        null -> null
                    }
                    controller.onFilterChanged(suffix)
                }
            }
        }
    }

    /**
     * Restores the search-free UI. With collapsePanel the saved state is re-sent on a later
     * message, not right away.
     */
    private fun exitSearchMode(collapsePanel: Boolean) {
        ViewUtils.show(binding.openMonitoringMenu)
        ViewUtils.hide(binding.disableSearchMode)
        binding.itemSearchField.text.clear()
        binding.itemSearchField.clearFocus()
        hideKeyboardDelayed()
        if (collapsePanel) {
            // pendingSlidingState is read when the posted block runs, so a clear by
            // onPanelStateChanged in the meantime cancels the restore.
            binding.root.post {
                pendingSlidingState?.let {
                    val updateStateEvent = MonitoringContainerController.UpdateSlidingUpPanelState(it)
                    activity.dispatchEvent(updateStateEvent)
                }

                pendingSlidingState = null
            }
        }
    }

    /**
     * Reacts to the Update event by hiding the dialog of a top child that is a StatusView.
     */
    private fun dispatchTopScreenNow() {
        router?.backstack?.lastOrNull()?.controller?.let {
            if (it is StatusView) {
                it.hideDialog()
            }
        }
    }

    private fun openMonitoringPageNow() {
        val router = router ?: return
        // A new page is placed only when containerId is non-zero; the screen is tracked either way.
        if (router.containerId != 0) {
            router.setRoot(
                RouterTransaction.with(GroupsFragment())
            )
            // Bound after setRoot so the callback attaches to the page just placed.
            bindSearchHint()
        }
        presenter.trackScreen("path_monitoring")
    }

    /**
     * hideUnitInfo is false from a tab switch and true from the menu's unit-view switch.
     */
    private fun openUnitsViewNow(hideUnitInfo: Boolean) {
        val router = router ?: return
        if (router.containerId != 0) {
            router.setRoot(
                RouterTransaction.with(UnitsFragment(hideUnitInfo))
            )
            bindSearchHint()
        }
        presenter.trackScreen("path_monitoring")
    }

    /**
     * Lets the top MessageView set the search field hint through a StringCallback.
     */
    private fun bindSearchHint() {
        router?.backstack?.lastOrNull()?.controller?.let {
            if (it is MessageView) {
                it.setCallback(object : StringCallback {
                    override fun onResult(result: String?) {
                        // Results that arrive when view is null are dropped, and a null
                        // result leaves the current hint in place.
                        if (this@MonitoringCardController.view == null) return

                        result?.let {
                            binding.itemSearchField.hint = it
                        }
                    }
                })
            }
        }
    }

    /**
     * No search hint is bound here, so the field keeps the hint from the previous page.
     */
    private fun openStatusesPageNow() {
        val router = router ?: return
        if (router.containerId != 0) {
            router.setRoot(
                RouterTransaction.with(GeoFencesFragment())
            )
        }
        presenter.trackScreen("path_statuses")
    }

    private fun bindMenuButton() {
        binding.openMonitoringMenu.setOnClickListener(::onMenuButtonClicked)
    }

    private fun onMenuButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        showPopupMenu()
    }

    /**
     * Builds a focusable popup from R.layout.popup_monitoring, shows only the view switch that
     * applies, and wires each row to a handler that dismisses it.
     */
    private fun showPopupMenu() {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.popup_monitoring, null)

        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.setBackgroundDrawable(
            ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent))
        )
        popupWindow.isOutsideTouchable = true
        popupWindow.elevation = 10f

        val selectItemsButton: LinearLayout = popupView.findViewById(R.id.selectItems)
        val configureUnitCardButton: LinearLayout = popupView.findViewById(R.id.configureUnitCard)
        val switchToGroupViewButton: LinearLayout = popupView.findViewById(R.id.switchToGroupView)
        val switchToUnitViewButton: LinearLayout = popupView.findViewById(R.id.switchToUnitView)

        // Example: with unitsShown true only the switch to group view is offered.
        if (settings.unitsShown) {
            ViewUtils.hide(switchToUnitViewButton)
        } else {
            ViewUtils.hide(switchToGroupViewButton)
        }

        selectItemsButton.setOnClickListener { onSelectItemsClicked(popupWindow, it) }
        configureUnitCardButton.setOnClickListener { onConfigureClicked(popupWindow, it) }
        switchToGroupViewButton.setOnClickListener { onSwitchToGroupClicked(popupWindow, it) }
        switchToUnitViewButton.setOnClickListener { onSwitchToUnitClicked(popupWindow, it) }

        // Window coordinates of the menu button; with NO_GRAVITY the popup's top-left is placed at
        // the button's top-left.
        val location = IntArray(2)
        binding.openMonitoringMenu.getLocationInWindow(location)

        val x = location[0]
        val y = location[1]

        popupWindow.showAtLocation(binding.openMonitoringMenu, Gravity.NO_GRAVITY, x, y)
    }

    /**
     * Each handler passes the current view mode or page change to the presenter, then dismisses
     * the popup.
     */
    private fun onSelectItemsClicked(popupWindow: PopupWindow, @Suppress("UNUSED_PARAMETER") view: View) {
        presenter.toggleDrawer(settings.unitsShown)
        popupWindow.dismiss()
    }

    private fun onConfigureClicked(popupWindow: PopupWindow, @Suppress("UNUSED_PARAMETER") view: View) {
        presenter.openMainMenu()
        popupWindow.dismiss()
    }

    /**
     * Opens the groups page, then saves unitsShown false so the next tab switch to MONITORING
     * opens the same page.
     */
    private fun onSwitchToGroupClicked(popupWindow: PopupWindow, @Suppress("UNUSED_PARAMETER") view: View) {
        openMonitoringPageNow()
        settings = settings.copy(unitsShown = false)
        presenter.saveSettings(settings)
        presenter.showMessage("switch_worklist_view")
        popupWindow.dismiss()
    }

    /**
     * Mirror of the group switch: units page with unit info hidden, then unitsShown true is saved.
     */
    private fun onSwitchToUnitClicked(popupWindow: PopupWindow, @Suppress("UNUSED_PARAMETER") view: View) {
        openUnitsViewNow(true)
        settings = settings.copy(unitsShown = true)
        presenter.saveSettings(settings)
        presenter.showMessage("switch_worklist_view")
        popupWindow.dismiss()
    }

    private fun hideMonitoringBarNow() {
        ViewUtils.hide(binding.monitoringBar)
    }

    private fun setItemCount(itemCount: Int) {
        this.itemCount = itemCount
    }

    /**
     * Closed always pins the toolbar. Otherwise the summary tab collapses it, and the monitoring
     * tab compares itemCount with a threshold of 2. Opened: 1 expands, 2 collapses. FullyOpened: 2
     * expands, 3 collapses. A negative count collapses, and a null count or null state changes
     * nothing.
     */
    private fun updateSlidingStateNow() {
        when (slidingState) {
            SlidingUpLayout.State.Closed -> expandToolbar()
            else -> {
                if (tab == MonitoringCardSettingsDomain.Tab.MONITORING) {
                    itemCount.let { itemCount ->
                        val threshold = 2
                        when (slidingState) {
                            SlidingUpLayout.State.Opened -> {
                                when {
                                    itemCount == null -> Unit
                                    itemCount in 0..threshold - 1 -> expandToolbar()
                                    else -> collapseToolbar()
                                }
                            }
                            SlidingUpLayout.State.FullyOpened -> {
                                when {
                                    itemCount == null -> Unit
                                    itemCount in 0..threshold -> expandToolbar()
                                    else -> collapseToolbar()
                                }
                            }
                            SlidingUpLayout.State.Closed, null -> Unit
                        }
                    }
                } else {
                    collapseToolbar()
                }
            }
        }
    }

    /**
     * Scroll flags 0 keep the toolbar fixed; requestLayout applies the new params.
     */
    private fun expandToolbar() {
        binding.collapsingToolbarLayout.apply {
            updateLayoutParams {
                (this as AppBarLayout.LayoutParams).scrollFlags = 0
            }
            requestLayout()
        }
    }

    /**
     * SCROLL with ENTER_ALWAYS lets the toolbar scroll away with content and return on any
     * downward scroll.
     */
    private fun collapseToolbar() {
        binding.collapsingToolbarLayout.apply {
            updateLayoutParams {
                (this as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            }
            requestLayout()
        }
    }

    /**
     * Event that hides the dialog of the top child.
     */
    data object Update : AlertEvent
    /**
     * Event carrying a new item count for the toolbar rule.
     */
    data class OnItemsChanged(val itemCount: Int) : AlertEvent
    private fun showMonitoringBarNow() {
        ViewUtils.show(binding.monitoringBar)
    }


    /**
     * Builds an outlined tab button through a themed context so the style applies without a layout
     * file.
     */
    private fun createTabButton(toggleButton: MonitoringToggleButton): MaterialButton {
        return MaterialButton(ContextThemeWrapper(activity, R.style.Widget_MaterialComponents_Button_OutlinedButton)).apply {
            id = toggleButton.viewId

            // Weight 1 splits the group's width evenly between tabs.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, // width
                ViewGroup.LayoutParams.WRAP_CONTENT, // height
                1f  // weight
            )

            text = toggleButton.title
            // getDimension returns pixels, so the size is set in px units.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_small))

            val textColors = androidx.core.content.ContextCompat.getColorStateList(
                context,
                R.color.toggle_button_text
            )
            setTextColor(textColors)
            isAllCaps = false
            backgroundTintList = androidx.core.content.ContextCompat.getColorStateList(
                context,
                R.color.toggle_button_background
            )
            strokeColor = androidx.core.content.ContextCompat.getColorStateList(
                context,
                R.color.toggle_button_stroke
            )
            letterSpacing = 0f
            stateListAnimator = null // disable animation on touch

            // The id is generated per run, so the button keeps no saved state.
            isSaveEnabled = false
            insetTop = 0
            insetBottom = 0
        }
    }

    /**
     * Links a generated view id to its tab and title.
     */
    data class MonitoringToggleButton(
        val viewId: Int,
        val tab: MonitoringCardSettingsDomain.Tab,
        val title: String
    )
}
