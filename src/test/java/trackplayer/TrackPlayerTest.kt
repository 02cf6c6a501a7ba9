package trackplayer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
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
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.cos
import kotlin.math.hypot
import onboarding.OnboardingController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.TrackingServer

@RunWith(RobolectricTestRunner::class)
class TrackPlayerTest {

    private lateinit var server: TrackingServer
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        server = AppRun.serve()
        // VTM's map (OSM tiles): its model computes under Robolectric.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putInt("map_type", 12).commit()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun at(day: Int, hour: Int, minute: Int = 0) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        set(2025, Calendar.DECEMBER, day, hour, minute, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** "Track" in the unit's menu, the interval as the date-time picker sends it, then "Show track". */
    private fun openTrack(unit: model.Unit, day: Int, fromHour: Int, toHour: Int): TrackPlayerController {
        activity.appComponent.navigationHandler().openUnitDetails(unit)
        AppRun.settle()
        activity.sharedState.dispatch(TimeDatePickerDialog.OnDateTimeChangedEvent(true, at(day, fromHour)))
        activity.sharedState.dispatch(TimeDatePickerDialog.OnDateTimeChangedEvent(false, at(day, toHour)))
        AppRun.settle()
        ComposeNodes.click(activity.window.decorView, "Show track")
        AppRun.settle(100) { activity.router.backstack.any { it.controller is TrackPlayerController } }
        val player = activity.router.backstack.map { it.controller }.filterIsInstance<TrackPlayerController>().single()
        AppRun.settle(400) { !player.viewModel.state.value.isLoading }
        // The unit's marker is put on the track a second later.
        AppRun.settle(80) { player.highlightedTrack != null || player.viewModel.state.value.isEmpty }
        return player
    }

    private fun state(player: TrackPlayerController) = player.viewModel.state.value

    private fun panel(player: TrackPlayerController) = player.view!!.findViewById<View>(R.id.trackPlayer)

    private fun visible(player: TrackPlayerController, id: Int) = player.view!!.findViewById<View>(id).visibility == View.VISIBLE

    private fun trackView(player: TrackPlayerController) =
        TrackViewModel::class.java.getDeclaredField("trackView").apply { isAccessible = true }.get(player.viewModel) as TrackView

    private fun metres(a: DoubleArray, b: DoubleArray) = hypot((b[0] - a[0]) * 111_000, (b[1] - a[1]) * 111_000 * cos(Math.toRadians(a[0])))

    @Test
    fun aUnitsMessagesBecomeItsTrackWithParkingsSpeedingsAndPoints() {
        activity = AppRun.logIn()
        val player = openTrack(model.Unit(102, "Van 2"), 16, 4, 8)
        val state = state(player)
        // Van 2 drives 05:00-05:40 (95 km/h at 05:20) and 06:20-06:40 and stands until 07:00.
        val info = state.tracksInfo!!
        assertEquals(10, info.messagesCount)
        assertEquals(listOf(47.0, 8.2, 47.05, 8.31), listOf(info.southwestLat, info.southwestLon, info.northeastLat, info.northeastLon))
        assertEquals(at(16, 5) to at(16, 7), info.firstPosition!!.timeMs to info.lastPosition!!.timeMs)
        val route = listOf(47.0 to 8.2, 47.01 to 8.22, 47.02 to 8.24, 47.03 to 8.26, 47.03 to 8.27, 47.03 to 8.27, 47.03 to 8.27, 47.04 to 8.29, 47.05 to 8.31, 47.05 to 8.31)
            .map { doubleArrayOf(it.first, it.second) }
        assertEquals(String.format("%.2f", route.zipWithNext { a, b -> metres(a, b) }.sum() / 1000).toDouble(), info.mileage!!, 0.0)
        assertEquals(95, info.maxSpeed)
        assertEquals(
            listOf(
                Triple(Event.STATE_SPEEDING, at(16, 5, 20), at(16, 5, 30)),
                Triple(Event.STATE_PARKING, at(16, 5, 40), at(16, 6, 20)),
                Triple(Event.STATE_PARKING, at(16, 6, 40), at(16, 8))
            ),
            state.allEvents.map { Triple(it.type, it.from!!.timeMs, it.to!!.timeMs) }
        )
        assertEquals("47.03000, 8.27000", state.allEvents[1].address)
        // On the map: the bounds, the unit at the start, a marker per event.
        assertEquals(47.0, player.trackBounds!!.southWest.latitude, 0.0)
        assertEquals(8.2, player.highlightedTrack!!.longitude, 0.0)
        assertEquals(3, player.trackEvents.size)

        // A tap on the track: the nearest message's time, speed, address and values.
        val map = player.childRouters.first().getControllerWithTag("TrackMapController") as BaseMapController
        (BaseMapController::class.java.getDeclaredField("locationChangeListener").apply { isAccessible = true }.get(map) as OnLocationChangeListener)
            .onLocationChange(47.0401, 8.2901, 15)
        AppRun.settle { state(player).currentPoint?.index == 7L }
        val point = state(player).currentPoint!!
        assertEquals(listOf(at(16, 6, 30), 50, "47.04000, 8.29000", "12.4"), listOf(point.time, point.position!!.speed, point.address, point.params["pwr_ext"]))
        assertTrue(ComposeNodes.texts(player.view!!).contains("47.04000, 8.29000"))

        // Leaving the player clears the track from the map.
        val tracks = trackView(player)
        activity.router.popToRoot()
        AppRun.settle()
        assertNull(tracks.getPosition(47.04, 8.29, 15, 500))

        // No messages in the interval: the player says so.
        val empty = openTrack(model.Unit(102, "Van 2"), 14, 4, 8)
        assertTrue(state(empty).isEmpty)
        assertNull(state(empty).tracksInfo)
        assertTrue(ComposeNodes.texts(panel(empty)).contains("No messages in this interval"))
    }

    @Test
    fun thePlayerPlaysScrubsShowsEventsAndMakesAReport() {
        activity = AppRun.logIn()
        val player = openTrack(model.Unit(101, "Truck 1"), 16, 7, 10)
        // The first time, the onboarding explains the player.
        assertTrue(activity.router.backstack.last().controller is OnboardingController)
        activity.router.handleBack()
        AppRun.settle()
        assertTrue(activity.router.backstack.last().controller === player)

        // Scrub to 08:09, then play: the marker moves on to the 08:10 message.
        val slider = ((panel(player) as ViewGroup).getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode.let { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.takeIf { it.isNotEmpty() } }.flatten()
                .first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        }
        slider.config[SemanticsActions.SetProgress].action!!.invoke(69f / 180f)
        AppRun.settle()
        assertEquals(at(16, 8, 9).toDouble(), state(player).currentTime.toDouble(), 1000.0)
        assertEquals(at(16, 8), state(player).currentPoint?.time)
        ComposeNodes.click(panel(player), "Play")
        AppRun.settle { state(player).currentPoint?.time == at(16, 8, 10) }
        assertTrue(state(player).isPlaying)
        assertEquals(47.3789, player.highlightedTrack!!.latitude, 0.0)
        ComposeNodes.click(panel(player), "Pause")
        AppRun.settle()
        assertFalse(state(player).isPlaying)

        // All events under day headers; one of them on its own card; back to the list and the player.
        ComposeNodes.click(panel(player), "All events")
        AppRun.settle(40)
        assertTrue(visible(player, R.id.allEventsContainer))
        assertEquals("All events", player.view!!.findViewById<Toolbar>(R.id.toolbar).title)
        val list = player.view!!.findViewById<View>(R.id.unitEventListContainer)
        assertTrue(ComposeNodes.texts(list).contains("Dec 16, 2025"))
        ComposeNodes.click(list, "Panic button")
        AppRun.settle()
        assertTrue(visible(player, R.id.eventContainer))
        assertEquals("Panic button", state(player).selectedEvent?.text)
        assertTrue(ComposeNodes.texts(player.view!!.findViewById(R.id.trackStatusContainer)).isNotEmpty())
        activity.router.handleBack()
        AppRun.settle(40)
        assertEquals("All events", player.view!!.findViewById<Toolbar>(R.id.toolbar).title)
        activity.router.handleBack()
        AppRun.settle(40)
        assertTrue(visible(player, R.id.trackPlayer))

        // The legend of the track's speed colours.
        ComposeNodes.click(panel(player), "Speed legend")
        AppRun.settle(40)
        assertTrue(visible(player, R.id.legendContainer))
        assertTrue(ComposeNodes.texts(player.view!!.findViewById(R.id.eventListContainer)).contains("from 90 km/h"))

        // A report for the same unit and interval.
        ComposeNodes.click(panel(player), "Report")
        AppRun.settle()
        val root = AppRun.root(activity)
        assertTrue(activity.router.backstack.last().controller === root)
        assertTrue(root.childRouters.single().backstack.last().controller is ReportFragment)

        // The onboarding is shown once only.
        val again = openTrack(model.Unit(101, "Truck 1"), 16, 7, 10)
        assertTrue(activity.router.backstack.last().controller === again)
        assertNotNull(state(again).tracksInfo)
    }
}
