/*
 * Checks the root screen's bottom navigation: which page items it shows, how it switches pages,
 * when the bar hides and which badges app events turn on. Each test logs in through AppRun and
 * then drives the screen either through the bar and RootController calls or by posting EventType
 * values into the root presenter's private event observable, which is reached by reflection.
 * menu() writes a navigation menu through the presenter's private sessionRepository field before
 * posting MENU_UPDATED, so item lists and badges are checked against that menu. Global AppState
 * flags and the first_run preference are reset before each test, so no survey covers the root
 * screen.
 */
package app.root

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.events.EventObservable
import app.events.EventType
import app.notifications.NotificationsController
import app.navigation.toggleBottomNavigationBar
import app.reports.ReportFragment
import app.settings.SettingsController
import app.ui.contracts.UnitCardView
import appstate.AppState
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.presentation.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RootControllerTest {

    @get:Rule
    val standIn = com.jalberix.wialon.presentation.AppRun.StandIn()

    private val server get() = standIn.server
    private lateinit var activity: MainActivity

    @Before
    fun resetAppState() {
        // AppState is read through static calls, so its rules and route flags are set to false
        // here, so each test starts from both flags off.
        AppState.setRulesEnabled(false)
        AppState.setRouteReady(false)
        // Not the first start: no survey over the root screen.
        org.robolectric.RuntimeEnvironment.getApplication()
            .getSharedPreferences("app_settings", 0).edit().putBoolean("first_run", false).commit()
    }

    /**
     * This file's default is 80 rounds, twice that of the reports tests.
     */
    private fun settle(times: Int = 80, condition: () -> Boolean = { false }) =
        com.jalberix.wialon.presentation.AppRun.settle(times, condition)

    private fun logIn(): RootController {
        activity = com.jalberix.wialon.presentation.AppRun.logIn()
        return com.jalberix.wialon.presentation.AppRun.root(activity)
    }

    private fun bar() = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)

    /**
     * Item ids in the bar's menu order, which the tests compare as lists.
     */
    private fun items() = bar().menu.let { menu -> (0 until menu.size()).map { menu.getItem(it).itemId } }

    /**
     * Takes a menu item id; a missing badge counts as hidden.
     */
    private fun badge(page: Int) = bar().getBadge(page)?.isVisible == true

    /**
     * Null when the page router's back stack is empty, so callers can assert the type without a
     * crash.
     */
    private fun page(root: RootController): Controller? = root.childRouters.single().backstack.lastOrNull()?.controller

    private fun post(root: RootController, event: EventType) {
        (RootPresenter::class.java.superclass.getDeclaredField("subscriber").apply { isAccessible = true }
            .get(root.presenter) as EventObservable).post(event)
        settle()
    }

    /** Stores the account's menu as the session keeps it and tells the root screen. */
    private fun menu(root: RootController, vararg items: NavigationMenuItem) {
        (RootPresenter::class.java.getDeclaredField("sessionRepository").apply { isAccessible = true }
            .get(root.presenter) as UnitCardView).saveNavigationMenu(items.toList())
        // The bar rebuilds only when MENU_UPDATED arrives, so the saved menu shows only after this
        // post.
        post(root, EventType.MENU_UPDATED)
    }

    @Test
    fun rootScreenShowsTheAllowedPagesAndSwitchesBetweenThem() {
        val root = logIn()
        // The server's menu offers reports and notifications (rules); each item shows its shape.
        assertEquals(listOf(0, 1, 2, 4, 6), items())
        assertTrue(items().all { bar().menu.findItem(it).icon != null })

        // Hiding item 2 removes it and adding item 3 at position 1 places it before 6, which gives
        // 0, 1, 4, 3, 6.
        menu(root, NavigationMenuItem(2, 0, isVisible = false), NavigationMenuItem(3, 1))
        assertEquals(listOf(0, 1, 4, 3, 6), items())
        assertFalse(AppState.isRouteAndUnitListReady())
        assertTrue(AppState.isRulesAllowed())

        // Selects every item in order, so the last one, 6, leaves the settings page on top.
        for (page in items()) {
            bar().selectedItemId = page
            settle()
            assertEquals(page, bar().selectedItemId)
        }
        assertTrue(page(root) is SettingsController)
        root.openPage(2, listOf(101L, null))
        settle()
        assertTrue(page(root) is ReportFragment)
        // Page 9 takes a unit model and opens the track screen.
        root.openPage(9, model.Unit(101, "Truck 1"))
        settle()
        assertTrue(page(root) is app.track.ui.TrackController)
        root.showNotification("Panic button")
        settle()
        assertTrue(page(root) is NotificationsController)

        // A visible keyboard hides the bar; the flag is cleared right after, so it does not hide
        // the bar in the later checks.
        RootController.setKeyboardVisible(true)
        assertEquals(View.GONE, bar().visibility)
        RootController.setKeyboardVisible(false)
        page(root)!!.toggleBottomNavigationBar(false)
        settle()
        assertEquals(View.GONE, bar().visibility)
        // updateCurrentScreen(true, 0L) shows the bar again after a page hid it.
        root.updateCurrentScreen(true, 0L)
        settle()
        assertEquals(View.VISIBLE, bar().visibility)
        root.navigateBack()
        settle()
        // navigateBack returns the selection to item 0.
        assertEquals(0, bar().selectedItemId)
    }

    @Test
    fun badgesFollowTheAppEvents() {
        val root = logIn()
        // The seed's unread user message: shown at start, badge on settings until it is read.
        settle { badge(6) }
        assertTrue(badge(6))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { !badge(6) }
        assertFalse(badge(6))

        post(root, EventType.SHOW_ACCOUNT_EXPIRATION_BADGE)
        assertTrue(badge(6))
        post(root, EventType.HIDE_ACCOUNT_EXPIRATION_BADGE)
        assertFalse(badge(6))

        // Both pages must be visible in the menu for their badges to show.
        menu(root, NavigationMenuItem(2, 0), NavigationMenuItem(3, 1))
        post(root, EventType.REPORT_READY)
        assertTrue(badge(2))
        post(root, EventType.REPORT_SHOWN)
        assertFalse(badge(2))
        post(root, EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED)
        assertTrue(badge(0))
        post(root, EventType.ALL_NOTIFICATIONS_READ)
        assertFalse(badge(0))
    }

    @Test
    fun notificationsAndReportsBadgesWaitForTheServersMenuToAllowThem() {
        // Sets menu ids 2 and 3 of the server's first user to unavailable before login, so the
        // first menu the app loads lacks both.
        val offered = server.state.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("menu").map { it.asJsonObject }
            .filter { it["id"].asInt in listOf(2, 3) }
        offered.forEach { it.addProperty("available", 0) }
        val root = logIn()
        // The seed has an unread notification, but the account offers neither rules nor reports.
        post(root, EventType.REPORT_READY)
        // Without either page, the list has item 5 between 4 and 6.
        assertEquals(listOf(0, 1, 4, 5, 6), items())
        assertFalse(AppState.isRulesAllowed())

        // The account's menu changes on the server: the next poll (on resume) brings MENU_UPDATED.
        offered.forEach { it.addProperty("available", 1) }
        server.post("menu")
        // Pausing and resuming the activity makes the app poll, and the menu change reaches it as
        // MENU_UPDATED.
        com.jalberix.wialon.presentation.AppRun.started.pause().resume()
        // Waits for both effects of the new menu, the rules flag and item 2 in the bar.
        settle(200) { AppState.isRulesAllowed() && 2 in items() }
        post(root, EventType.REPORT_READY)
        assertTrue(badge(2))
        assertTrue(badge(0))

        // The user hides both pages: their badges go too.
        menu(root, NavigationMenuItem(2, 0, isVisible = false), NavigationMenuItem(3, 1, isVisible = false))
        post(root, EventType.REPORT_READY)
        assertFalse(badge(2))
        assertFalse(badge(0))
    }
}
