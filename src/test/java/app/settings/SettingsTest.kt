package app.settings

import android.app.UiModeManager
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import analytics.Analytics
import app.data.LocalDataStore
import app.events.EventObservable
import app.events.EventType
import app.root.RootController
import app.root.RootPresenter
import appstate.AppState
import authorization.AuthorizationController
import ch.twotrack.twotrackgpstracking.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.ComposeNodes
import com.jalberix.wialon.presentation.MainActivity
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import mapconfig.ScopeHolder
import onboarding.OnboardingController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The settings page of the root screen and its screens, from the log-in on (a tall screen shows whole lists). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class SettingsTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    /**
     * Read anew on each access, so it always returns the server of the running rule.
     */
    private val server get() = standIn.server
    /**
     * Assigned in `openSettings` or, for the onboarding test, by `AppRun.logIn`; any helper used
     * before that throws `UninitializedPropertyAccessException`.
     */
    private lateinit var activity: MainActivity

    @Before
    fun resetAppState() {
        // Runs before every test, so each one starts with the same `AppState` flag whatever an
        // earlier test set.
        AppState.setRulesEnabled(false)
        // Not the first start: no survey over the root screen.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit().putBoolean("first_run", false).commit()
    }

    private val session get() = activity.appComponent.sessionRepository()
    private fun bar() = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
    private fun texts() = ComposeNodes.texts(activity.window.decorView)
    private fun click(text: String) { ComposeNodes.click(activity.window.decorView, text); AppRun.settle() }
    private fun waitText(text: String) = AppRun.settle(400) { text in texts() }
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Waits for "Log out", the settings list, so it only suits a back press that lands on that
     * list.
     */
    private fun back() { activity.onBackPressed(); AppRun.settle { "Log out" in texts() } }

    /**
     * Selecting the settings page only after any menu is saved and announced means the bar is
     * already built from that menu. Returns the root controller for tests that need it.
     */
    private fun openSettings(vararg menu: NavigationMenuItem): RootController {
        activity = AppRun.logIn()
        val root = AppRun.root(activity)
        if (menu.isNotEmpty()) {
            // The presenter's `subscriber` field is declared on `RootPresenter`'s superclass, so
            // it is read by reflection from there. Posting `MENU_UPDATED` on it makes the root
            // rebuild its bar from the saved menu.
            session.saveNavigationMenu(menu.toList())
            (RootPresenter::class.java.superclass.getDeclaredField("subscriber").apply { isAccessible = true }
                .get(root.presenter) as EventObservable).post(EventType.MENU_UPDATED)
        }
        bar().selectedItemId = RootController.PAGE_SETTINGS
        // The settings page counts as shown once "Log out" is among the texts.
        AppRun.settle { "Log out" in texts() }
        return root
    }

    /**
     * Clicks an entry and waits for a text that only the opened screen shows.
     */
    private fun open(entry: String, shown: String) { click(entry); waitText(shown) }

    @Test
    fun settingsListShowsEntriesAndBadgeOpensScreensAndBackStaysInTheGraph() {
        openSettings()
        // `containsAll` checks that the entries are present, not their order.
        assertTrue(texts().containsAll(listOf("Map", "Navigation bar", "Unit card", "Unit information", "Change password", "Messages", "Feedback", "Log out")))
        // The seed's unread message: a badge on the messages entry.
        AppRun.settle { "1" in texts() }
        assertTrue("1" in texts())
        // The map settings screen hides the bottom bar, and the back press below brings it back.
        open("Map", "Traffic")
        assertEquals(View.GONE, bar().visibility)
        back()
        assertTrue("Log out" in texts())
        assertEquals(View.VISIBLE, bar().visibility)
        open("Change password", "Current password")
        back()
        assertTrue("Log out" in texts())
        // Back on the list leaves the settings page for the monitoring page.
        activity.onBackPressed()
        // A second back press on the settings list switches the bar to the monitoring page instead
        // of leaving the activity.
        AppRun.settle()
        assertEquals(RootController.PAGE_MONITORING, bar().selectedItemId)
    }

    @Test
    fun backThroughTheRouterOnTheSettingsListLeavesForTheMonitoringPage() {
        // Same outcome as the first test's last step, reached through the router's `handleBack`
        // instead of `onBackPressed`.
        openSettings()
        // Up to Android 11 MainActivity hands back to its router.
        activity.router.handleBack()
        AppRun.settle()
        assertEquals(RootController.PAGE_MONITORING, bar().selectedItemId)
        assertFalse("Log out" in texts())
    }

    @Test
    fun mapSettingsAndThemeAreStoredWhereTheMapAndActivityReadThem() {
        openSettings()
        click("Dark")
        AppRun.settle()
        // 2 is `UiModeManager.MODE_NIGHT_YES`, so "Dark" reaches the system night mode.
        assertEquals(2, shadowOf(activity.getSystemService(UiModeManager::class.java)).applicationNightMode)
        click("Always")
        // "Always" keeps the screen on by setting `FLAG_KEEP_SCREEN_ON` on the activity window.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        open("Map", "OpenStreetMap")
        // Each option is clicked once, so it flips. The asserts below expect traffic and
        // clustering to end up on and unit names to end up off.
        for (option in listOf("OpenStreetMap", "Traffic", "Group nearby units", "Unit names on the map")) click(option)
        // A fresh `LocalDataStore` on the application context reads what the settings screens
        // wrote, which is also where the map reads them.
        val store = LocalDataStore(activity.applicationContext)
        assertEquals(12, store.getMapType())
        assertTrue(store.isTrafficShown())
        assertTrue(store.isMapClustered())
        assertFalse(store.isUnitNamesShown())
    }

    @Test
    fun navigationBarPagesAreReorderedAndHiddenAndTheBarFollows() {
        // The account offers these three menu entries: reports and notifications are pages of the bar.
        server.state.getAsJsonArray("users")[0].asJsonObject.add("menu", com.google.gson.JsonParser.parseString(
            "[{\"id\": 2, \"available\": 1}, {\"id\": 3, \"available\": 1}, {\"id\": 4, \"available\": 1}]"))
        // The session menu holds entries with ids 2, 3 and 4. Id 2 is the one read back below as
        // "Reports".
        openSettings(NavigationMenuItem(2, 0), NavigationMenuItem(3, 1), NavigationMenuItem(4, 2))
        // The bar's item ids in order, as `pages` reads them from the bar menu.
        assertEquals(listOf(0, 1, 2, 4, 6), pages())
        open("Navigation bar", "Hidden")
        // Keeps only the four rows whose order the moves change, in the order they appear on
        // screen.
        val order = { texts().filter { it in listOf("Reports", "Notifications", "Hardware alerts", "Hidden") } }
        assertEquals(listOf("Reports", "Notifications", "Hardware alerts", "Hidden"), order())
        // Three "Move down" actions take Reports past Notifications, Hardware alerts and the
        // "Hidden" divider, so it ends last.
        repeat(3) { ComposeNodes.action(activity.window.decorView, "Reports", "Move down"); AppRun.settle() }
        assertEquals(listOf("Notifications", "Hardware alerts", "Hidden", "Reports"), order())
        val reports = session.getNavigationMenu().single { it.id == 2 }
        assertFalse(reports.isVisible)
        // Below the divider Reports is stored as not visible at position 3, after the three rows
        // above it.
        assertEquals(3, reports.position)
        assertFalse(RootController.PAGE_REPORTS in pages())
        // Moved back above "Hidden", it is shown again.
        ComposeNodes.action(activity.window.decorView, "Reports", "Move up")
        AppRun.settle()
        // One "Move up" puts Reports above "Hidden", so it is visible again.
        assertTrue(session.getNavigationMenu().single { it.id == 2 }.isVisible)
        // Below notifications, reports gives its place on the bar (five at most) to notifications...
        assertEquals(listOf(0, 1, 3, 4, 6), pages())
        // ...and moved up above it, takes it back.
        repeat(2) { ComposeNodes.action(activity.window.decorView, "Reports", "Move up"); AppRun.settle() }
        // Two more moves up bring Reports back to the top, and the bar is the same as at the
        // start.
        assertEquals(listOf("Reports", "Notifications", "Hardware alerts", "Hidden"), order())
        assertEquals(listOf(0, 1, 2, 4, 6), pages())

        // Tapping the "Hidden" divider opens a dialog that explains it.
        click("Hidden")
        assertTrue("Drag items here to hide them from the navigation bar" in ComposeNodes.texts(dialog()))
    }

    /**
     * Item ids of the bottom bar's menu in display order.
     */
    private fun pages() = bar().menu.let { menu -> (0 until menu.size()).map { menu.getItem(it).itemId } }

    @Test
    fun unitCardConfigurationChoosesSectionsAndSensorsIsSavedOnLeavingAndTheCardsFollow() {
        openSettings()
        // The sensors offered: those of the stored units (on the device after the log-in's sync).
        val probe = activity.appComponent.unitCardConfigurationViewModel()
        // Repeats `open` on the view model until its sensor list is filled, since the sensors come
        // from units stored by the log-in's sync and may not be there yet.
        AppRun.settle(400) { probe.sensors.value.isNotEmpty().also { if (!it) probe.open(Analytics.CAME_FROM_PROMO) } }
        assertEquals(listOf("Fuel"), probe.sensors.value.map { it.name })
        open("Unit card", "Fuel")
        // The options in words: blocks, indicators and what a row shows.
        assertTrue(texts().containsAll(listOf("Summary", "Fuel level", "Last message")))
        // Compared with `saved` below, so the test holds whatever the stored state is before the
        // clicks.
        val before = session.getUnitCardConfiguration()
        click("Footer")
        click("Battery")
        click("Fuel")
        // The configuration is saved on leaving the screen, so `saved` is read after `back`.
        back()
        val saved = session.getUnitCardConfiguration()
        // Each click flips one choice. With FOOTER in `before`, `saved` must lack it, and without
        // it `saved` must have it.
        assertEquals("FOOTER" in before.sections, "FOOTER" !in saved.sections)
        assertEquals("BATTERY" in before.indicators, "BATTERY" !in saved.indicators)
        assertEquals(listOf("Fuel"), saved.sensors.map { it.name })
        // The units list's card of Truck 1 shows the chosen sensor with the unit's value of it.
        bar().selectedItemId = RootController.PAGE_MONITORING
        AppRun.settle(400) { texts().containsAll(listOf("Truck 1", "Fuel", "60 l")) }
        // The text list goes in as the failure message, so a failure shows what was on screen.
        assertTrue(texts().toString(), texts().containsAll(listOf("Truck 1", "Fuel", "60 l")))
    }

    @Test
    fun unitInfoTabSettingsStoreTheFirstTabAndDetailsPosition() {
        openSettings()
        open("Unit information", "History")
        click("History")
        click("Fully open")
        // The first value matches the tab index that `UnitDetailsTest` reads from
        // `getPageRange2().first` after selecting its second tab, History.
        assertEquals(1 to 2, session.getPageRange2())
    }

    @Test
    fun passwordChangeRefusesWrongOldPasswordThenChangesIt() {
        openSettings()
        open("Change password", "Current password")
        val root = activity.window.decorView
        // Types into the fields tagged `old_password` and `new_password`, settles so the state
        // reaches the Save button, then saves and waits for the result message.
        fun save(old: String, new: String, shown: String) {
            ComposeNodes.type(root, "old_password", old)
            ComposeNodes.type(root, "new_password", new)
            AppRun.settle()
            click("Save")
            waitText(shown)
            assertTrue(shown in texts())
        }
        save("wrong", "secret", "The password could not be changed")
        save("demo", "secret", "The password has been changed")
        val accounts = activity.appComponent.accountApi()
        assertEquals("demo-hash", accounts.authHash(ScopeHolder.getApiUrl(), "demo", "secret"))
        assertTrue(runCatching { accounts.authHash(ScopeHolder.getApiUrl(), "demo", "demo") }.isFailure)
    }

    @Test
    fun userMessagesAreListedAndFeedbackOpensTheMailChooserOrSaysNoneIsThere() {
        openSettings()
        open("Messages", "Welcome to the stand-in server")
        back()
        click("Feedback")
        // The started activity is a chooser that wraps the mail intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:", mail.dataString)
        assertEquals("feedback@tracking.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // Starting the chooser leaves the settings list on screen.
        assertTrue("Log out" in texts())

        // With activity checks on, Robolectric refuses to start an intent that nothing resolves.
        // No mail app is registered here, so the second tap takes the error path.
        shadowOf(activity.application).checkActivities(true)
        click("Feedback")
        assertEquals("No e-mail app is installed", activity.findViewById<TextView>(R.id.errorText).text.toString())
    }

    @Test
    fun logoutEndsTheServerSessionClearsTheStoredOneAndOpensTheFirstScreen() {
        openSettings()
        // Read before logging out, to test against the server afterwards.
        val sid = session.getSessionId()
        click("Log out")
        // The first click finds the text and the tag click hits the logout control. Only then does
        // the confirmation dialog show.
        ComposeNodes.clickTag(activity.window.decorView, "logout")
        AppRun.settle()
        assertTrue("Log out of this account?" in ComposeNodes.texts(dialog()))
        ComposeNodes.click(dialog(), "Log out")
        AppRun.waitFor<AuthorizationController>(activity)
        // After the log-out the authorization screen is the only controller left on the activity's
        // router.
        assertTrue(activity.router.backstack.single().controller is AuthorizationController)
        assertEquals("", session.getSessionId())
        assertEquals("", session.getToken())
        val answer = (URL(ScopeHolder.getApiUrl().trimEnd('/') + "/wialon/ajax.html").openConnection() as HttpURLConnection).run {
            doOutput = true
            outputStream.write("svc=core/search_item&params=${URLEncoder.encode("{\"id\":101,\"flags\":1}", "UTF-8")}&sid=$sid".toByteArray())
            inputStream.bufferedReader().readText()
        }
        // Only this exact error body passes, so any answer that still treats the sid as valid
        // fails.
        assertEquals("{\"error\":1}", answer)
    }

    /** As the track player shows it: over the screen, which stays. */
    private fun onboarding() = activity.router.pushController(
        RouterTransaction.with(OnboardingController()).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true))
    )

    /**
     * Shows the onboarding twice, closing it once with "Start" on its last page and once with
     * "Skip" on its first. Either way it leaves the backstack.
     */
    @Test
    fun onboardingPagesGoOnAndClose() {
        activity = AppRun.logIn()
        onboarding()
        AppRun.settle { "Play the track" in texts() }
        click("Next")
        AppRun.settle { "Events on the track" in texts() }
        assertTrue("Events on the track" in texts())
        click("Start")
        AppRun.settle()
        assertFalse(activity.router.backstack.any { it.controller is OnboardingController })
        onboarding()
        AppRun.settle { "Play the track" in texts() }
        click("Skip")
        assertFalse(activity.router.backstack.any { it.controller is OnboardingController })
    }
}
