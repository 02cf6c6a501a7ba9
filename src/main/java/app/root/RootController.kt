/*
 * Hosts the pages of the logged-in app on a child router inside its own view and switches between
 * them from a bottom navigation bar whose item ids are the page constants. setMenuItems rebuilds
 * the bar from the account's menu, with monitoring first and settings last. Badges are kept in a
 * set, so they survive rebuilds and are restored when their page reaches the bar. openPage changes
 * the page for the bar, navigateBack and showNotification. The attach and resume callbacks start
 * the presenter's work; the RootView methods show dialogs and badges, and open dialogs are
 * dismissed on detach.
 */
package app.root

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import app.alert.BaseScreen
import app.notifications.NotificationsController
import appstate.AppState
import app.monitoring.MonitoringContainerController
import app.reports.ReportFragment
import app.settings.SettingsController
import app.track.ui.TrackController
import app.utils.isDarkTheme
import app.welmerix.WelmeRixFragment
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalberix.wialon.domain.entities.UserMessage
import app.menu.MenuItem
import com.jalberix.wialon.presentation.MainActivity
import geofences.GeoFencesFragment
import model.Unit

/**
 * The screen after login: its pages (monitoring, geofences, reports, notifications, tracks, video,
 * settings, a unit's track) on a child router, chosen from the bottom bar, with badges.
 */
class RootController : BaseScreen<RootView, RootPresenter>, RootView {

    /**
     * The child router for pages; it is null between onDestroyView and the next onCreateView, and
     * openPage does nothing then.
     */
    private var pageRouter: Router? = null
    private var bottomNavigation: BottomNavigationView? = null
    /**
     * -1 until a page is opened or restored; saved under KEY_PAGE with the view state.
     */
    private var currentPage = -1
    /**
     * Whether the reports page may appear on the bar; only setMenuItems with a non-empty menu
     * changes it.
     */
    private var reportsEnabled = true
    /** The account's pages in the user's order (the server's menu ids that are pages here: [MENU_PAGES]). */
    private var menuPages = emptyList<Int>()
    /**
     * The theme last reported to the presenter; it is null at first, so the first attach always
     * reports one.
     */
    private var theme: String? = null
    /**
     * Pages whose badge should show, kept even while the bar is absent or the page is not on it.
     */
    private val badges = mutableSetOf<Int>()
    /**
     * Dialogs opened through showDialog, dismissed together on detach.
     */
    private val dialogs = mutableListOf<AlertDialog>()

    constructor() : super()
    constructor(args: Bundle) : super(args)

    override fun createPresenter(): RootPresenter = component.rootPresenter()

    /**
     * Conductor restores the child router's backstack when the view is rebuilt. If it has a root,
     * only the page number is read back (monitoring by default); otherwise monitoring is opened
     * fresh.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_root, container, false)
        val pageContainer = view.findViewById<FrameLayout>(R.id.pageContainer)
        pageRouter = getChildRouter(pageContainer)
        bottomNavigation = view.findViewById<BottomNavigationView>(R.id.bottomNavigation).apply {
            buildMenu(this)
            // Selecting the page already shown does nothing; returning true lets the bar mark the
            // item selected.
            setOnItemSelectedListener { item ->
                if (item.itemId != currentPage) openPage(item.itemId, null)
                true
            }
        }
        if (pageRouter?.hasRootController() == true) {
            currentPage = savedViewState?.getInt(KEY_PAGE, PAGE_MONITORING) ?: PAGE_MONITORING
        } else {
            openPage(PAGE_MONITORING, null)
        }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Published so that the static setKeyboardVisible can reach this bar.
        current = this
        presenter.onStart()
        presenter.startListeningEvents()
        presenter.startPolling()
        val activity = activity ?: return
        // The activity comes back with the other theme when the user or the system changes it.
        val shown = if (isDarkTheme(activity)) "dark" else "light"
        if (shown != theme) {
            theme = shown
            presenter.onThemeChanged(shown)
        }
        // The push check gets the app's label, its package name and the device model.
        presenter.checkPush(activity.getString(R.string.app_name), activity.packageName, Build.MODEL)
    }

    override fun onActivityResumed(activity: android.app.Activity) {
        super.onActivityResumed(activity)
        presenter.onViewResumed()
        presenter.onPollingResume()
    }

    override fun onDetach(view: View) {
        // Clears the shared reference only if it still points here, so a newer root screen that
        // already attached keeps it.
        if (current === this) current = null
        dialogs.forEach { it.dismiss() }
        dialogs.clear()
        super.onDetach(view)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putInt(KEY_PAGE, currentPage)
    }

    override fun onDestroyView(view: View) {
        // Drops the view references so that badge and bar calls become no-ops until the view is
        // built again.
        pageRouter = null
        bottomNavigation = null
        super.onDestroyView(view)
    }

    /**
     * Opens a page on the child router. A page that takes data ([ScreenHost.Listener]) and is
     * already shown gets the data instead of being built again.
     */
    fun openPage(page: Int, data: Any?) {
        val router = pageRouter ?: return
        // When the same data-taking page is opened again, its backstack is cut back to its root
        // and it gets the new data. onResumeLoad gets true only for non-null data, so a bar
        // reselect or a null open is not treated as an update.
        val shown = router.backstack.lastOrNull()?.controller
        if (page == currentPage && shown is ScreenHost.Listener) {
            router.popToRoot()
            shown.setInitialData(data)
            shown.onResumeLoad(data != null)
            return
        }
        // An unknown page, or a unit track without a Unit, returns here without changing the page.
        val controller = createPage(page, data) ?: return
        currentPage = page
        // A page that takes data loads it (its preset ids, or what it last had) once its view is shown.
        if (controller is ScreenHost.Listener) controller.addLifecycleListener(object : Controller.LifecycleListener() {
            override fun postAttach(controller: Controller, view: View) {
                controller.removeLifecycleListener(this)
                (controller as ScreenHost.Listener).loadPendingData()
            }
        })
        // setRoot replaces the whole backstack; the tag is the prefix plus the number, for example
        // "RootPage4" for tracks.
        router.setRoot(RouterTransaction.with(controller).tag(PAGE_TAG + page))
        // A unit's track checks the tracks item. A page not on the bar leaves the bar's check
        // unchanged.
        bottomNavigation?.menu?.findItem(if (page == PAGE_UNIT_TRACK) PAGE_TRACKS else page)?.isChecked = true
    }

    /**
     * Opens the notifications page for a tapped push notification.
     */
    fun showNotification(name: String?) {
        openPage(PAGE_NOTIFICATIONS, name)
    }

    /**
     * Returns null for an unknown page, and for PAGE_UNIT_TRACK when data is not a Unit.
     */
    private fun createPage(page: Int, data: Any?): Controller? = when (page) {
        PAGE_MONITORING -> MonitoringContainerController()
        PAGE_GEOFENCES -> GeoFencesFragment()
        PAGE_REPORTS -> ReportFragment(data)
        PAGE_NOTIFICATIONS -> NotificationsController()
        PAGE_TRACKS -> TrackController(data)
        PAGE_VIDEO -> WelmeRixFragment()
        PAGE_SETTINGS -> SettingsController()
        PAGE_UNIT_TRACK -> (data as? Unit)?.let { unit -> TrackController(unit) }
        else -> null
    }

    /**
     * The bar holds at most five pages: monitoring first and settings last, with the first of the
     * other pages between them; the account's pages take their places in the user's order.
     */
    private fun buildMenu(navigation: BottomNavigationView) {
        // The middle holds the bar's maximum minus the two fixed ends. With a maximum of 5, all
        // five candidates present and menuPages = [notifications, reports], inMenuOrder gives
        // geofences, notifications, tracks, reports, video, and take(3) keeps geofences,
        // notifications, tracks.
        val menu = navigation.menu
        menu.clear()
        val middle = listOfNotNull(
            PAGE_GEOFENCES to R.string.root_page_geofences,
            if (reportsEnabled) PAGE_REPORTS to R.string.root_page_reports else null,
            PAGE_TRACKS to R.string.root_page_tracks,
            if (AppState.isRulesAllowed()) PAGE_NOTIFICATIONS to R.string.root_page_notifications else null,
            PAGE_VIDEO to R.string.root_page_video
        ).inMenuOrder().take(navigation.maxItemCount - 2)
        val pages = listOf(PAGE_MONITORING to R.string.root_page_monitoring) + middle +
            (PAGE_SETTINGS to R.string.root_page_settings)
        // Each item's id is its page constant and its order is its position, so the bar shows them
        // in list order.
        pages.forEachIndexed { order, (page, title) -> menu.add(0, page, order, title).setIcon(PAGE_ICONS.getValue(page)) }
        // Clearing the menu dropped the checked state; the current page is checked again if it is
        // still on the bar.
        menu.findItem(currentPage)?.isChecked = true
        // Clearing the menu dropped the badges: put back those still due.
        badges.filter { menu.findItem(it) != null }.forEach { navigation.getOrCreateBadge(it).isVisible = true }
    }

    /** The account's pages ([menuPages]) take the places they hold here in the user's order; the others stay. */
    private fun List<Pair<Int, Int>>.inMenuOrder(): List<Pair<Int, Int>> {
        // The iterator yields the account's pages in the user's order. Each slot that holds one of
        // them takes the next of these, and both sides use the same test, so next() is called
        // exactly as many times as there are items.
        val ordered = filter { it.first in menuPages }.sortedBy { menuPages.indexOf(it.first) }.iterator()
        return map { if (it.first in menuPages) ordered.next() else it }
    }

    private fun setBadge(page: Int, visible: Boolean) {
        // The wish is recorded first, so a later buildMenu can restore it even if the bar is
        // absent or the page is not on it now.
        if (visible) badges.add(page) else badges.remove(page)
        val navigation = bottomNavigation ?: return
        if (navigation.menu.findItem(page) == null) return
        if (visible) navigation.getOrCreateBadge(page).isVisible = true else navigation.removeBadge(page)
    }

    private fun showDialog(build: AlertDialog.Builder.() -> kotlin.Unit) {
        // Without an activity nothing is shown or recorded.
        val activity = activity ?: return
        dialogs.add(AlertDialog.Builder(activity).apply(build).show())
    }

    override fun showUnreadMessagesDialog(message: UserMessage) {
        showDialog {
            setTitle(message.title)
            setMessage(message.text)
            setPositiveButton(R.string.root_open_messages) { _, _ ->
                presenter.markCmsMessageRead(message.messageId?.toInt() ?: 0)
            }
            setNegativeButton(R.string.root_close, null)
        }
    }

    override fun showUnreadMessage(message: UserMessage) {
        showDialog {
            setTitle(message.title)
            setMessage(message.text)
            setPositiveButton(R.string.ok) { _, _ ->
                presenter.markNotificationRead(message.messageId?.toInt() ?: 0)
            }
        }
    }

    override fun showSurvey() {
        showDialog {
            setMessage(R.string.root_survey_message)
            setPositiveButton(R.string.ok, null)
        }
    }

    override fun setMenuItems(items: List<MenuItem>) {
        // An empty menu (none stored yet) leaves the pages as they are.
        if (items.isNotEmpty()) {
            // Reports stay on the bar only if the menu holds its id. menuPages keeps the mapped
            // pages in item order, for example ids [3, 5, 2] give [notifications, reports].
            reportsEnabled = items.any { it.id == MENU_ID_REPORTS }
            menuPages = items.mapNotNull { MENU_PAGES[it.id] }
        }
        bottomNavigation?.let { buildMenu(it) }
    }

    /**
     * The messages badge is drawn on the settings item and the notifications badge on the
     * monitoring item.
     */
    override fun showMessages() = setBadge(PAGE_SETTINGS, true)

    override fun hideMessages() = setBadge(PAGE_SETTINGS, false)

    override fun showNotifications() = setBadge(PAGE_MONITORING, true)

    override fun hideNotifications() = setBadge(PAGE_MONITORING, false)

    override fun showReports() = setBadge(PAGE_REPORTS, true)

    override fun hideReports() = setBadge(PAGE_REPORTS, false)

    override fun showExpirationPopup(daysLeft: Int) {
        showDialog {
            // daysLeft both picks the plural form and fills the number in the text.
            setMessage(resources!!.getQuantityString(R.plurals.root_account_expires, daysLeft, daysLeft))
            setPositiveButton(R.string.ok) { _, _ -> presenter.setAccountExpirationAlertShown() }
        }
    }

    /**
     * Shows the rate dialog; each of its three buttons reports one answer to the presenter.
     */
    override fun refreshView() {
        showDialog {
            setTitle(R.string.root_rate_title)
            setMessage(R.string.root_rate_message)
            setPositiveButton(R.string.root_rate_like) { _, _ -> presenter.onRateLiked() }
            setNeutralButton(R.string.root_rate_later) { _, _ -> presenter.onRateLater() }
            setNegativeButton(R.string.root_rate_dislike) { _, _ -> presenter.onRateDisliked() }
        }
    }

    override fun showStoreRating() {
        (activity as? MainActivity)?.hideLoader()
    }

    override fun showFeedbackDialog() {
        val activity = activity ?: return
        val input = EditText(activity)
        showDialog {
            setTitle(R.string.root_feedback_title)
            setView(input)
            setPositiveButton(R.string.root_send) { _, _ ->
                val text = input.text.toString()
                // Blank text is not sent; closing the dialog turns the rate dialog off.
                if (text.isNotBlank()) presenter.shareText(text)
            }
            setNegativeButton(R.string.root_close) { _, _ -> presenter.disableRateDialog() }
        }
    }

    override fun showExpirationDate(date: String) {
        // The date is put into the text and handed back to the presenter as a local alert.
        presenter.onLocalAlert(resources!!.getString(R.string.root_local_expiration_date, date))
    }

    override fun showPushError() {
        (activity as? MainActivity)?.showError(resources!!.getString(R.string.root_push_error))
    }

    override fun navigateBack() {
        // Already on monitoring, back does nothing here.
        if (currentPage != PAGE_MONITORING) openPage(PAGE_MONITORING, null)
    }

    override fun updateCurrentScreen(bottomBarVisible: Boolean, delay: Long) {
        val navigation = bottomNavigation ?: return
        // Calls do not cancel pending ones; each applies its own visibility after its delay, in
        // the order they fall due.
        navigation.postDelayed({
            navigation.visibility = if (bottomBarVisible) View.VISIBLE else View.GONE
        }, delay)
    }

    companion object {
        /**
         * These numbers are also the bar's item ids and the keys of PAGE_ICONS.
         */
        const val PAGE_MONITORING = 0
        const val PAGE_GEOFENCES = 1
        const val PAGE_REPORTS = 2
        const val PAGE_NOTIFICATIONS = 3
        const val PAGE_TRACKS = 4
        const val PAGE_VIDEO = 5
        const val PAGE_SETTINGS = 6
        /** The track page set up for one unit: "track" in a unit's menu (Navigator.openUnitDetails). */
        const val PAGE_UNIT_TRACK = 9

        /** A shape for each page on the bar; the bar tints it by its checked state. */
        private val PAGE_ICONS = mapOf(
            PAGE_MONITORING to R.drawable.ic_page_monitoring, PAGE_GEOFENCES to R.drawable.ic_page_geofences,
            PAGE_REPORTS to R.drawable.ic_page_reports, PAGE_NOTIFICATIONS to R.drawable.ic_page_notifications,
            PAGE_TRACKS to R.drawable.ic_page_tracks, PAGE_VIDEO to R.drawable.ic_page_video, PAGE_SETTINGS to R.drawable.ic_page_settings
        )

        /**
         * The server menu id whose presence keeps the reports page on the bar.
         */
        private const val MENU_ID_REPORTS = 2
        /** The server's menu ids (RootPresenter's) of the pages on the bar: reports and notifications (rules). */
        private val MENU_PAGES = mapOf(MENU_ID_REPORTS to PAGE_REPORTS, 3 to PAGE_NOTIFICATIONS)
        /**
         * Prefix of the tag set on each page's router transaction.
         */
        private const val PAGE_TAG = "RootPage"
        /**
         * Bundle key of currentPage in the saved view state.
         */
        private const val KEY_PAGE = "RootController.page"

        /**
         * The root screen on display, if any.
         */
        private var current: RootController? = null

        /**
         * The bottom bar gives way to the soft keyboard.
         */
        fun setKeyboardVisible(visible: Boolean) {
            // Does nothing when no root screen is attached or its view is gone. It overrides any
            // visibility set by updateCurrentScreen.
            current?.bottomNavigation?.visibility = if (visible) View.GONE else View.VISIBLE
        }
    }
}
