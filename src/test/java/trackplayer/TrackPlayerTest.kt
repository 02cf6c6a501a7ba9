package trackplayer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import app.events.EventType
import app.map.BaseMapController
import app.map.OnLocationChangeListener
import app.reports.ReportFragment
import app.reports.TimeDatePickerDialog
import app.ui.contracts.TrackView
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.ComposeNodes
import com.jalberix.wialon.presentation.MainActivity
import java.time.LocalDateTime
import java.time.ZoneOffset
import onboarding.OnboardingController
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackPlayerTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server
    /**
     * Set at the start of each test by `AppRun.logIn`; reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var activity: MainActivity
    /**
     * Assigned by `openTrack`, so `state`, `find` and `visible` only work after a track has been
     * opened.
     */
    private lateinit var player: TrackPlayerController

    /**
     * `commit` writes synchronously, so the map type is stored before `logIn` builds the activity
     * that reads it.
     */
    @Before
    fun start() {
        // VTM's map (OSM tiles): its model computes under Robolectric.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putInt("map_type", 12).commit()
    }

    /**
     * For example, `at(16, 5, 20)` is day 16 at 05:20 UTC as epoch milliseconds; the minute
     * defaults to 0.
     */
    private fun at(day: Int, hour: Int, minute: Int = 0) =
        LocalDateTime.of(2025, 12, day, hour, minute).toInstant(ZoneOffset.UTC).toEpochMilli()

    /** "Track" in the unit's menu, the interval as the date-time picker sends it, then "Show track". */
    private fun openTrack(unit: model.Unit, day: Int, fromHour: Int, toHour: Int) {
        activity.appComponent.navigationHandler().openUnitDetails(unit)
        AppRun.settle()
        // The start of the interval is sent with `true` and the end with `false`, just as the
        // picker dispatches them.
        activity.sharedState.dispatch(TimeDatePickerDialog.OnDateTimeChangedEvent(true, at(day, fromHour)))
        activity.sharedState.dispatch(TimeDatePickerDialog.OnDateTimeChangedEvent(false, at(day, toHour)))
        AppRun.settle()
        ComposeNodes.click(activity.window.decorView, "Show track")
        AppRun.settle(100) { activity.router.backstack.any { it.controller is TrackPlayerController } }
        // The player is looked for anywhere on the stack because on a first open the onboarding
        // sits above it. `single` fails if two players are stacked.
        player = activity.router.backstack.map { it.controller }.filterIsInstance<TrackPlayerController>().single()
        // Statistics and events exist only once loading has ended, so the tests wait for that
        // before reading anything.
        AppRun.settle(400) { !state().isLoading }
        // The unit's marker is put on the track a second later.
        AppRun.settle(80) { player.highlightedTrack != null || state().isEmpty }
    }

    /**
     * This reads the state flow's current value on each call, so a call made after a settle sees
     * the latest state.
     */
    private fun state() = player.viewModel.state.value

    /**
     * `player.view` is null once the controller is detached, and then this throws.
     */
    private fun <T : View> find(id: Int) = player.view!!.findViewById<T>(id)

    private fun visible(id: Int) = find<View>(id).visibility == View.VISIBLE

    @Test
    fun aUnitsMessagesBecomeItsTrackWithParkingsSpeedingsAndPoints() {
        activity = AppRun.logIn()
        openTrack(model.Unit(102, "Van 2"), 16, 4, 8)
        val track = state()
        // Van 2 drives 05:00-05:40 (95 km/h at 05:20) and 06:20-06:40 and stands until 07:00.
        val info = track.tracksInfo!!
        // Ten messages lie in 04:00 to 08:00, and their extremes give the south-west and
        // north-east corners of the bounds.
        assertEquals(10, info.messagesCount)
        assertEquals(listOf(47.0, 8.2, 47.05, 8.31), listOf(info.southwestLat, info.southwestLon, info.northeastLat, info.northeastLon))
        assertEquals(at(16, 5) to at(16, 7), info.firstPosition!!.timeMs to info.lastPosition!!.timeMs)
        assertEquals(10.14, info.mileage!!, 0.0) // the stand-in's nine legs, in km
        assertEquals(95, info.maxSpeed)
        assertEquals(
            listOf(
                Triple(Event.STATE_SPEEDING, at(16, 5, 20), at(16, 5, 30)),
                Triple(Event.STATE_PARKING, at(16, 5, 40), at(16, 6, 20)),
                Triple(Event.STATE_PARKING, at(16, 6, 40), at(16, 8))
            ),
            track.allEvents.map { Triple(it.type, it.from!!.timeMs, it.to!!.timeMs) }
        )
        // The first parking's address is its position formatted as latitude and longitude with
        // five decimals.
        assertEquals("47.03000, 8.27000", track.allEvents[1].address)
        // On the map: the bounds, the unit at the start, a marker per event.
        assertEquals(47.0, player.trackBounds!!.southWest.latitude, 0.0)
        // The unit's marker starts at the first message, whose longitude 8.2 is also the west edge
        // of the bounds.
        assertEquals(8.2, player.highlightedTrack!!.longitude, 0.0)
        // There is one map marker for each of the three events listed above.
        assertEquals(3, player.trackEvents.size)

        // A tap on the track: the nearest message's time, speed, address and values.
        val map = player.childRouters.first().getControllerWithTag("TrackMapController") as BaseMapController
        (BaseMapController::class.java.getDeclaredField("locationChangeListener").apply { isAccessible = true }.get(map) as OnLocationChangeListener)
            .onLocationChange(47.0401, 8.2901, 15)
        // The tap reaches the view model through the map's listener, so the test polls until the
        // nearest message, index 7, becomes the current point.
        AppRun.settle { state().currentPoint?.index == 7L }
        val point = state().currentPoint!!
        // Message 7 is the 06:30 one, at 50 km/h, with its `pwr_ext` parameter shown as "12.4".
        assertEquals(listOf(at(16, 6, 30), 50, "47.04000, 8.29000", "12.4"), listOf(point.time, point.position!!.speed, point.address, point.params["pwr_ext"]))
        assertTrue(ComposeNodes.texts(player.view!!).contains("47.04000, 8.29000"))

        // Leaving the player clears the track from the map.
        val tracks = TrackViewModel::class.java.getDeclaredField("trackView").apply { isAccessible = true }.get(player.viewModel) as TrackView
        activity.router.popToRoot()
        // After the pop, asking the track view for a position at the tapped spot (zoom 15,
        // distance 500) gives null once the track is cleared.
        AppRun.settle(80) { tracks.getPosition(47.04, 8.29, 15, 500) == null }
        assertNull(tracks.getPosition(47.04, 8.29, 15, 500))

        // No messages in the interval: the player says so.
        openTrack(model.Unit(102, "Van 2"), 14, 4, 8)
        assertTrue(state().isEmpty)
        assertNull(state().tracksInfo)
        assertTrue(ComposeNodes.texts(find(R.id.trackPlayer)).contains("No messages in this interval"))
    }

    @Test
    fun aTrackWithARegisteredEventPlaysItsOwnMessages() {
        activity = AppRun.logIn()
        // Truck 1's interval holds six messages and a panic event: the player starts at the first message.
        openTrack(model.Unit(101, "Truck 1"), 16, 7, 10)
        val point = state().currentPoint!!
        // The start is the 08:00 message, at 30 km/h with fuel "60", even though a panic event is
        // registered in the interval.
        assertEquals(listOf(at(16, 8), 30, "60"), listOf(point.time, point.position!!.speed, point.params["fuel"]))
    }

    @Test
    fun aSessionRestoreAfterThePlayerIsLeftKeepsTheScreenTheUserIsOn() {
        activity = AppRun.logIn()
        openTrack(model.Unit(102, "Van 2"), 16, 4, 8)
        activity.router.popToRoot()
        AppRun.settle()
        val root = activity.router.backstack.single().controller
        // A session-restore event is posted after the player has been left.
        activity.appComponent.eventObservable().post(EventType.SESSION_RESTORED)
        AppRun.settle()
        // `assertSame` checks that the root is the same controller instance, which shows that the
        // restore did not rebuild the stack.
        assertSame(root, activity.router.backstack.single().controller)
    }

    @Test
    fun thePlayerPlaysScrubsShowsEventsAndMakesAReport() {
        activity = AppRun.logIn()
        openTrack(model.Unit(101, "Truck 1"), 16, 7, 10)
        // The first time, the onboarding explains the player.
        assertTrue(activity.router.backstack.last().controller is OnboardingController)
        // Back dismisses the onboarding, and the same player instance comes back on top.
        activity.router.handleBack()
        AppRun.settle()
        assertTrue(activity.router.backstack.last().controller === player)

        // Scrub to 08:09, then play: the marker moves on to the 08:10 message.
        val slider = ((find<View>(R.id.trackPlayer) as ViewGroup).getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode.let { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
                .first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        }
        // The interval 07:00 to 10:00 spans 180 minutes, so progress 69/180 lands 69 minutes in,
        // at 08:09.
        slider.config[SemanticsActions.SetProgress].action!!.invoke(69f / 180f)
        AppRun.settle()
        // A tolerance of 1000 ms allows for rounding of the slider fraction.
        assertEquals(at(16, 8, 9).toDouble(), state().currentTime.toDouble(), 1000.0)
        // The current point stays on the last message at or before the scrubbed time, here 08:00,
        // until playback reaches the 08:10 one.
        assertEquals(at(16, 8), state().currentPoint?.time)
        ComposeNodes.click(find<View>(R.id.trackPlayer), "Play")
        AppRun.settle { state().currentPoint?.time == at(16, 8, 10) }
        assertTrue(state().isPlaying)
        // 47.3789 is the latitude of the 08:10 message, which the marker has moved to.
        assertEquals(47.3789, player.highlightedTrack!!.latitude, 0.0)
        ComposeNodes.click(find<View>(R.id.trackPlayer), "Pause")
        AppRun.settle()
        assertFalse(state().isPlaying)

        // All events under day headers; one of them on its own card; back to the list and the player.
        ComposeNodes.click(find<View>(R.id.trackPlayer), "All events")
        AppRun.settle(40)
        assertTrue(visible(R.id.allEventsContainer))
        // The list replaces the player, and the toolbar takes its title.
        assertEquals("All events", find<Toolbar>(R.id.toolbar).title)
        val list = find<View>(R.id.unitEventListContainer)
        // Each event titled by its kind: the registered panic event too.
        assertTrue(ComposeNodes.texts(list).containsAll(listOf("Dec 16, 2025", "Parking", "Event")))
        ComposeNodes.click(list, "Panic button")
        AppRun.settle()
        assertTrue(visible(R.id.eventContainer))
        // Clicking a list entry selects that event in the state and opens its own card.
        assertEquals("Panic button", state().selectedEvent?.text)
        assertEquals("Event", ComposeNodes.texts(find(R.id.eventContainer)).first())
        assertTrue(ComposeNodes.texts(find(R.id.trackStatusContainer)).isNotEmpty())
        // The first back press returns from the card to the list, and the second returns from the
        // list to the player.
        activity.router.handleBack()
        AppRun.settle(40)
        assertEquals("All events", find<Toolbar>(R.id.toolbar).title)
        activity.router.handleBack()
        AppRun.settle(40)
        assertTrue(visible(R.id.trackPlayer))

        // The legend of the track's speed colours.
        ComposeNodes.click(find<View>(R.id.trackPlayer), "Speed legend")
        AppRun.settle(40)
        assertTrue(visible(R.id.legendContainer))
        // The legend lists the speed bands of the track's colours.
        assertTrue(ComposeNodes.texts(find(R.id.eventListContainer)).contains("from 90 km/h"))

        // A report for the same unit and interval.
        ComposeNodes.click(find<View>(R.id.trackPlayer), "Report")
        AppRun.settle()
        val root = AppRun.root(activity)
        // The report is opened on the root screen's child router, which makes the root the top of
        // the main stack again.
        assertTrue(activity.router.backstack.last().controller === root)
        assertTrue(root.childRouters.single().backstack.last().controller is ReportFragment)

        // The onboarding is shown once only.
        openTrack(model.Unit(101, "Truck 1"), 16, 7, 10)
        // On this second open no onboarding is pushed, so the player is on top straight away.
        assertTrue(activity.router.backstack.last().controller === player)
        assertNotNull(state().tracksInfo)
    }
}
