package app.unitdetails

import android.content.Intent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.alert.AlertEvent
import app.alert.dispatchEvent
import app.commands.CommandsListController
import app.reports.ReportFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.monitoring.CardRun
import app.monitoring.MonitoringContainerController
import app.monitoring.MonitoringContainerController.CreateEventMarker
import app.monitoring.MonitoringContainerController.CreateSpeedingEvent
import app.monitoring.MonitoringContainerController.UpdateSlidingUpPanel
import app.event.EventType
import appstate.AppState
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.jalberix.vtm.TextureMapView
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.ComposeNodes
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import onboarding2.UnitDetailsOnboardingController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerItem
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unitedit.UnitEditController
import utils.ViewUtils
import unitnotification.UnitNotificationController
import unitsbatch.UnitsBatchController

@RunWith(RobolectricTestRunner::class)
class UnitDetailsTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server
    private lateinit var activity: MainActivity
    /**
     * Filled by the listener that `logInAndOpen` adds. Tests read the last event of a type, or a
     * single one, from it.
     */
    private val events = mutableListOf<AlertEvent>()

    @Before
    fun resetAppState() {
        // Runs before every test, so each starts with both `AppState` flags off.
        AppState.setRulesEnabled(false)
        AppState.setRouteReady(false)
    }

    /**
     * The controller followed by every controller on its child routers, recursively and
     * depth-first.
     */
    private fun all(c: Controller): List<Controller> = listOf(c) + c.childRouters.flatMap { r -> r.backstack.flatMap { all(it.controller) } }

    /**
     * The last details controller found in the whole tree, or null when none is open.
     */
    private fun details() = activity.router.backstack.flatMap { all(it.controller) }.filterIsInstance<UnitDetailsController>().lastOrNull()

    private fun top() = activity.router.backstack.last().controller

    private fun tabs() = details()!!.view!!.findViewById<TabLayout>(R.id.tabLayout)

    /** Logs in and taps unit 101 as the monitoring lists and the map do. */
    private fun logInAndOpen(skipOnboarding: Boolean = true) {
        activity = AppRun.logIn()
        activity.sharedState.addListener { events.add(it) }
        open()
        if (skipOnboarding) {
            ComposeNodes.click(activity.window.decorView, "Skip")
            // The details count as ready when their tab layout has both tabs.
            AppRun.settle(200) { (details()?.view?.findViewById<TabLayout>(R.id.tabLayout)?.tabCount ?: 0) == 2 }
        }
    }

    private fun open() {
        activity.dispatchEvent(MonitoringContainerController.ShowUnitDetails(101, "Truck 1", null))
        // Either the onboarding comes up on top or the details appear with both tabs. The extra
        // settle afterwards lets what follows the first frame finish.
        AppRun.settle(200) { top() is UnitDetailsOnboardingController || (details()?.view?.findViewById<TabLayout>(R.id.tabLayout)?.tabCount ?: 0) == 2 }
        AppRun.settle(10)
    }

    /**
     * Only children that are laid out count, so a row must first be scrolled into view; `first`
     * throws if none has the text.
     */
    private fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in CardRun.texts(it) }

    /** The texts of every row of the list, also of those scrolled out of view. */
    private fun rows(list: RecyclerView): List<String> = rowTexts(list).flatten()

    @Suppress("UNCHECKED_CAST")
    private fun rowTexts(list: RecyclerView): List<List<String>> {
        // Each position gets a fresh holder, created and bound outside the list, so rows that are
        // not laid out are read too. Only `TextView` texts count, depth-first per row.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            val found = mutableListOf<String>()
            fun walk(v: View) { if (v is TextView) found.add(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
            walk(holder.itemView)
            found
        }
    }

    /** Clicks the Compose node tagged [tag]. */
    private fun clickTag(view: View, tag: String) {
        // Finds every Compose root under the view, searches each unmerged semantics tree
        // depth-first for the test tag, and runs its click action. `firstNotNullOf` throws if no
        // node has the tag.
        fun roots(v: View): List<ViewRootForTest> = if (v is ViewRootForTest) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
        fun find(n: SemanticsNode): SemanticsNode? = n.takeIf { it.config.getOrNull(SemanticsProperties.TestTag) == tag } ?: n.children.firstNotNullOfOrNull { find(it) }
        roots(view).firstNotNullOf { find(it.semanticsOwner.unmergedRootSemanticsNode) }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Opens the unit menu; its entries are the rows of the popup's list. */
    private fun menu(): ListView {
        // The menu is a popup window, so its list is searched in Robolectric's latest popup and
        // not in the activity's views.
        details()!!.view!!.findViewById<View>(R.id.menuBinding).performClick()
        AppRun.settle(5)
        fun find(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
    }

    /** Picks the entry [id] of the unit menu. */
    private fun pick(id: Int) {
        val list = menu()
        // The row position is matched by the `MenuItem` id of each adapter item; `first` throws if
        // the menu lacks the id.
        list.performItemClick(null, (0 until list.count).first { (list.adapter.getItem(it) as MenuItem).itemId == id }, 0)
        AppRun.settle(40)
    }

    @Test
    fun onboardingComesOnceWithItsAnalytics() {
        logInAndOpen(skipOnboarding = false)
        assertTrue(top() is UnitDetailsOnboardingController)
        assertTrue("Unit details" in ComposeNodes.texts(activity.window.decorView))
        ComposeNodes.click(activity.window.decorView, "Next")
        AppRun.settle(40)
        assertTrue("History and tracks" in ComposeNodes.texts(activity.window.decorView))
        ComposeNodes.click(activity.window.decorView, "Skip")
        AppRun.settle(40)
        val logged = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        // The step numbers in the analytics messages: "Next" is logged from step 1 and "Skip" from
        // step 2.
        assertTrue("event: details_onboarding_next onboarding_step 1" in logged)
        assertTrue("event: details_onboarding_skip onboarding_step 2" in logged)
        assertFalse(top() is UnitDetailsOnboardingController)

        activity.onBackPressed()
        AppRun.settle(40)
        // The second opening skips the onboarding and shows the two tabs at once.
        open()
        assertTrue(top() !is UnitDetailsOnboardingController)
        assertEquals(2, tabs().tabCount)
    }

    @Test
    fun detailsCardShowsTheUnitKeepsItsTabAndClosesOnBack() {
        logInAndOpen()
        AppRun.settle(40) { "Truck 1" in ComposeNodes.texts(details()!!.view!!) }
        assertTrue("Truck 1" in ComposeNodes.texts(details()!!.view!!))
        assertEquals(listOf("Info", "History"), (0..1).map { tabs().getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.title).text.toString() })
        // The card's height goes to the panel as its closed height.
        val layout = activity.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)
        val view = details()!!.view!!
        // The closed panel height is the header plus the unit card, less 12 dp, measured after
        // layout.
        val height = view.findViewById<View>(R.id.header).measuredHeight + view.findViewById<View>(R.id.unitCard).measuredHeight - ViewUtils.dpToPx(12f)
        assertTrue(height > 0)
        // The same height goes out in the last `UpdateSlidingUpPanel` event and lands on the
        // layout.
        assertEquals(height, events.filterIsInstance<UpdateSlidingUpPanel>().last().minClosedHeightPx)
        assertEquals(height, layout.minClosedHeight)

        tabs().getTabAt(1)!!.select()
        AppRun.settle(40)
        // Selecting the History tab stores its index as the first value of `getPageRange2`.
        assertEquals(1, activity.appComponent.sessionRepository().getPageRange2().first)
        activity.dispatchEvent(MonitoringContainerController.UpdateSlidingUpPanelState(SlidingUpLayout.State.Closed))
        AppRun.settle(40)

        activity.onBackPressed()
        AppRun.settle(40)
        assertNull(details())
        // Closing the details sends a last panel update with no closed height, and the bottom bar
        // shows again.
        assertNull(events.filterIsInstance<UpdateSlidingUpPanel>().last().minClosedHeightPx)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottomNavigation).visibility)

        open()
        AppRun.settle(40)
        // Reopened, the details restore the stored tab and pager page, and send the panel state
        // that was last dispatched.
        assertEquals(1, tabs().selectedTabPosition)
        assertEquals(1, details()!!.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(SlidingUpLayout.State.Closed, events.filterIsInstance<MonitoringContainerController.UpdateSlidingUpPanelState>().last().state)
    }

    @Test
    fun infoTabListsTheSectionsKeepsThemOpenOrClosedAndFollowsTheServer() {
        logInAndOpen()
        val list = { details()!!.view!!.findViewById<RecyclerView>(R.id.sectionsRecyclerView) }
        AppRun.settle(100) { "Volvo" in rows(list()) }
        val rows = rows(list())
        // The label is given as the failure message, so a missing text names itself and the rows.
        for (text in listOf("Sensors", "Fuel", "60 l", "Counters", "15230 km", "412 h", "Profile", "Volvo", "47.3869000", "Truck 1", "Anna Berg")) {
            assertTrue("$text in $rows", text in rows)
        }
        // The profile fields keep the order in which they come: Vin before Brand.
        assertTrue(rows.indexOf("Vin") < rows.indexOf("Brand"))
        // The driver bound to the unit (the resource's drivers) and its device type from the server.
        assertEquals("Driver", rows[rows.indexOf("Anna Berg") - 1])
        assertEquals("Device type: GT06 tracker", details()!!.view!!.findViewById<TextView>(R.id.hardwareMessage).text.toString())

        // The list is scrolled to the Sensors header first, because `row` only finds rows that are
        // laid out.
        list().scrollToPosition(rowTexts(list()).indexOfFirst { "Sensors" in it })
        AppRun.settle(10)
        row(list(), "Sensors").performClick()
        AppRun.settle(20)
        assertFalse("Fuel" in rows(list()))
        // Collapsing a section removes its rows and stores it as closed.
        assertEquals(false, activity.appComponent.sessionRepository().getInfoSections().single { it.type == "sensors" }.isOpen)

        // A new message of the unit reaches the page through the server's event stream.
        val now = System.currentTimeMillis() / 1000
        server.addMessage(101, JsonParser.parseString("""{"t": $now, "pos": {"y": 47.4, "x": 8.6, "s": 0, "c": 0, "z": 400, "sc": 9}, "p": {}}""").asJsonObject)
        AppRun.root(activity).presenter.startListeningEvents()
        AppRun.settle(700) { "47.4000000" in rows(list()) }
        assertTrue("47.4000000" in rows(list()))
        // The refresh keeps the sensors section collapsed.
        assertFalse("Fuel" in rows(list()))
    }

    @Test
    fun historyTabShowsTheDaysEventsAndDrawsThemOnTheMap() {
        val now = System.currentTimeMillis() / 1000
        val from = now - 600
        // Four messages inside the last ten minutes: at the start, after 200 s, after 300 s and a
        // minute before now. The latitude steps by 0.01 from 47.39.
        for ((i, t) in listOf(from, from + 200, from + 300, now - 60).withIndex()) {
            server.addMessage(101, JsonParser.parseString("""{"t": $t, "pos": {"y": ${47.39 + i * 0.01}, "x": 8.56, "s": 60, "c": 0, "z": 400, "sc": 9}, "p": {}}""").asJsonObject)
        }
        fun point(t: Long, y: Double) = """{"t": $t, "y": $y, "x": 8.56}"""
        server.addEvent(101, "trips", JsonParser.parseString("""{"from": ${point(from, 47.39)}, "to": ${point(now - 60, 47.42)}, "m": 3500, "max_speed": 95, "avg_speed": 60}""").asJsonObject)
        // The speeding lies within the trip, from its second to its third message.
        server.addEvent(101, "speedings", JsonParser.parseString("""{"from": ${point(from + 200, 47.40)}, "to": ${point(from + 300, 47.41)}, "max_speed": 95, "limit": 80}""").asJsonObject)
        logInAndOpen()
        tabs().getTabAt(1)!!.select()
        val list = { details()!!.view!!.findViewById<RecyclerView>(R.id.eventsRecyclerView) }
        AppRun.settle(200) { list() != null && "Speeding" in CardRun.texts(list()) }
        assertEquals(30, details()!!.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        // The events list starts with the day's total, then the trip and the speeding, read from
        // the first text of each laid-out row.
        assertEquals(listOf("Total for the day", "Trip", "Speeding"), (0 until list().childCount).map { CardRun.texts(list().getChildAt(it))[0] })
        // The day's total trip length, from the server's 3500 m.
        assertTrue(CardRun.texts(list().getChildAt(0)).toString(), CardRun.texts(list().getChildAt(0))[1].endsWith(" 3.5 km"))

        row(list(), "Trip").performClick()
        AppRun.settle(20)
        val trip = events.filterIsInstance<CreateEventMarker>().single().event
        assertEquals(EventType.TRIP.type, trip.type)
        // A tap on the trip sends one marker event whose track holds the four messages.
        assertEquals(4, trip.track.size)

        row(list(), "Speeding").performLongClick()
        AppRun.settle(20)
        val speeding = events.filterIsInstance<CreateSpeedingEvent>().single()
        assertEquals(EventType.SPEEDING.type, speeding.speedingEvent.type)
        // A long press on the speeding sends it together with its parent trip, matched by the
        // trip's start.
        assertEquals(trip.from, speeding.parentTripEvent.from)

        // A day without events says so.
        val calendar = details()!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // "Yesterday" in the calendar list is scrolled into view before `row` can click it.
        calendar.scrollToPosition(rowTexts(calendar).indexOfFirst { "Yesterday" in it })
        AppRun.settle(10)
        row(calendar, "Yesterday").performClick()
        AppRun.settle(200) { "No events" in CardRun.texts(list()) }
        assertEquals(1, list().childCount)
        // An empty day shows a single "No events" row.
        assertEquals("No events", CardRun.texts(list())[0])
    }

    @Test
    fun showInMonitoringOffTakesTheUnitOffTheListAndTheMapUntilItIsOnAgain() {
        logInAndOpen()
        // The uids of the markers on the map's single marker layer.
        val markers = { activity.findViewById<TextureMapView>(R.id.mapView).map.layers().filterIsInstance<ItemizedLayer>().single().itemList.map { (it as MarkerItem).uid }.toSet() }
        val listed = { ComposeNodes.texts(CardRun.units(activity)!!.view!!) }
        // The unit's edit screen, from its menu: the switch flipped, then back to the details and closed.
        fun switchShown() {
            // Flips the unit's switch on its edit screen, pops back to the details, and closes
            // them with back. It then waits until the units list is shown again.
            pick(R.id.itemEditUnit)
            ComposeNodes.toggle(top().view!!)
            activity.router.popCurrentController()
            AppRun.settle(100)
            activity.onBackPressed()
            AppRun.settle(200) { CardRun.units(activity)?.view != null }
            AppRun.settle(100)
        }
        switchShown()
        // The unit is dropped from both the list and the map while the other unit stays.
        assertFalse(listed().toString(), "Truck 1" in listed())
        assertTrue("Van 2" in listed())
        assertEquals(setOf(102L), markers())

        open()
        // The details are opened again, since `switchShown` closed them.
        switchShown()
        assertTrue(listed().toString(), "Truck 1" in listed())
        assertEquals(setOf(101L, 102L), markers())
    }

    @Test
    fun unitMenuHandsOnToItsScreens() {
        logInAndOpen()
        val root = AppRun.root(activity)
        // Started activities are looked for on the application first, then on the activity.
        fun intent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        fun back() {
            // Pops the screen opened from the menu and waits until the details with both tabs are
            // back.
            activity.router.popCurrentController()
            AppRun.settle(200) { (details()?.view?.findViewById<TabLayout>(R.id.tabLayout)?.tabCount ?: 0) == 2 }
        }

        val entries = menu().let { list -> (0 until list.count).map { (list.adapter.getItem(it) as MenuItem).title.toString() } }
        // The menu entries and their order.
        assertEquals(listOf("Build track", "Send command", "Share location", "Open in maps app", "Copy coordinates", "Make report", "Edit unit"), entries)

        pick(R.id.itemSendCommand)
        assertTrue(top() is CommandsListController)
        back()

        pick(R.id.itemShareLocation)
        assertTrue(top() is UnitsBatchController)
        AppRun.settle(40) { "Truck 1: 47.386900, 8.556700" in ComposeNodes.texts(top().view!!) }
        clickTag(top().view!!, "share")
        // The shared text carries the coordinates with six decimals.
        assertEquals("Truck 1: 47.386900, 8.556700", intent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        back()

        pick(R.id.itemNavigationApps)
        // The maps entry starts a geo intent at the unit's position.
        assertTrue(intent().data.toString().startsWith("geo:47.3869,8.5567"))

        pick(R.id.copyCoordinates)
        // Copying hands out the coordinates with seven decimals, as the info tab shows them.
        assertEquals("47.3869000, 8.5567000", intent().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        pick(R.id.itemEditUnit)
        assertTrue(top() is UnitEditController)
        assertTrue("Truck 1" in ComposeNodes.texts(top().view!!))
        back()

        // A unit notification is opened through the navigation handler and shows the unit, the
        // value and the event.
        activity.appComponent.navigationHandler().showUnitNotification(101, "Truck 1", "Speed alert", "95 km/h", "Speeding", "")
        AppRun.settle(40)
        assertTrue(top() is UnitNotificationController)
        assertTrue(listOf("Truck 1", "95 km/h", "Speeding").all { it in CardRun.texts(top().view!!) })
        back()

        pick(R.id.itemMakeReport)
        // A report opens on the root's pages router, not on the activity's router.
        assertTrue(root.childRouters.single().backstack.last().controller is ReportFragment)

        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = 0
        AppRun.settle(40)
        open()
        pick(R.id.itemBuildTrack)
        // Building a track replaces the monitoring container as the top of the pages router.
        assertFalse(root.childRouters.single().backstack.last().controller is MonitoringContainerController)
    }
}
