package app.track.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import app.reports.TimeDatePickerDialog
import app.track.model.TimeRange
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Router
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.ComposeNodes
import com.jalberix.wialon.presentation.MainActivity
import java.time.LocalDateTime
import java.time.ZoneOffset
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import trackplayer.TrackPlayerController

@RunWith(RobolectricTestRunner::class)
class TrackSetupTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server
    private lateinit var activity: MainActivity

    private val view get() = activity.window.decorView

    /**
     * The root controller has exactly one child router, which holds the bar's pages; `single`
     * throws otherwise.
     */
    private fun pages(): Router = AppRun.root(activity).childRouters.single()

    private fun showPage(page: Int) {
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = page
        AppRun.settle()
    }

    /**
     * Reads the private `trackViewModel` of the first controller on the pages router. The track
     * page must be shown, or the cast fails.
     */
    private fun setup(): TrackSetupViewModel = TrackController::class.java.getDeclaredField("trackViewModel")
        .apply { isAccessible = true }.get(pages().backstack.first().controller) as TrackSetupViewModel

    private fun state() = setup().uiStateFlow.value

    /** Picks 2025-12-[day] [hour]:00 in the open date-time picker (calendar, then clock) and confirms. */
    private fun pick(dialog: TimeDatePickerDialog<*>, day: Int, hour: Int) {
        val picker = dialog.view!!
        val calendar = picker.findViewById<CalendarView>(R.id.datePicker)
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(calendar)
        val listener = generateSequence<Class<*>>(delegate.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
            .first { it.type == CalendarView.OnDateChangeListener::class.java }.apply { isAccessible = true }.get(delegate)
        (listener as CalendarView.OnDateChangeListener).onSelectedDayChange(calendar, 2025, 11, day)
        // Minute 0 sets the picker to a whole hour.
        picker.findViewById<TimePicker>(R.id.timePicker).apply { this.hour = hour; minute = 0 }
        picker.findViewById<View>(R.id.confirmButton).performClick()
        AppRun.settle()
    }

    // The stand-in's time zone is UTC.
    private fun at(day: Int, hour: Int, second: Int, ms: Int) =
        LocalDateTime.of(2025, 12, day, hour, 0, second, ms * 1_000_000).toInstant(ZoneOffset.UTC).toEpochMilli()

    /**
     * Exactly one track player is expected on the activity's router.
     */
    private fun player() = activity.router.backstack.map { it.controller }.filterIsInstance<TrackPlayerController>().single()

    @Test
    fun setUpATrackThenOpenItInThePlayer() {
        activity = AppRun.logIn()
        showPage(4)
        // The interval fields depend on the server time, so the test waits for it first.
        AppRun.settle { state().serverTime != null }
        // The interval starts as today: midnight (server time, UTC here) up to the server's time.
        val midnight = state().serverTime!! / 86_400_000 * 86_400_000
        assertEquals(midnight, state().from)
        assertEquals(state().serverTime, state().to)

        // The unit list offers the units with the view and report rights; a tap picks one and returns.
        ComposeNodes.click(view, "Not selected")
        AppRun.settle()
        assertTrue(ComposeNodes.texts(view).containsAll(listOf("Truck 1", "Van 2")))
        ComposeNodes.click(view, "Van 2")
        AppRun.settle()
        assertEquals(102L, state().selectedUnit?.id)
        assertTrue("Van 2" in ComposeNodes.texts(view))

        // The start may not pass the server time; the end may not precede the start.
        ComposeNodes.click(view, "Start of interval")
        AppRun.settle()
        val start = pages().backstack.last().controller as TimeDatePickerDialog<*>
        // The start dialog has no lower bound and is capped at the server time.
        assertTrue(start.args.getBoolean(".is_from"))
        assertFalse(start.args.containsKey(".min_time"))
        assertEquals(state().serverTime, start.args.getLong(".max_time"))
        pick(start, 16, 4)
        ComposeNodes.click(view, "End of interval")
        AppRun.settle()
        val end = pages().backstack.last().controller as TimeDatePickerDialog<*>
        assertFalse(end.args.getBoolean(".is_from"))
        // The end dialog's lower bound is the picked start, 04:00:00.
        assertEquals(at(16, 4, 0, 0), end.args.getLong(".min_time"))
        pick(end, 16, 8)
        assertEquals(at(16, 4, 0, 0), state().from)
        // The end is stored at second 59 of the picked minute, while the start keeps second 0.
        assertEquals(at(16, 8, 59, 0), state().to)

        ComposeNodes.click(view, "Show track")
        AppRun.settle(100) { activity.router.backstack.any { it.controller is TrackPlayerController } }
        // The player's private `timeRange` is read by reflection. It carries the chosen unit and
        // both interval ends unchanged.
        val range = TrackPlayerController::class.java.getDeclaredField("timeRange").apply { isAccessible = true }.get(player()) as TimeRange
        assertEquals(listOf(102L, at(16, 4, 0, 0), at(16, 8, 59, 0)), listOf(range.unitId, range.start, range.end))

        // "Track" in a unit's menu: the root's page 9, set up for that unit.
        activity.appComponent.navigationHandler().openUnitDetails(model.Unit(101, "Truck 1"))
        AppRun.settle()
        // Opening unit details from outside leaves the track page as the only controller on the
        // pages router, now set for unit 101.
        assertTrue(pages().backstack.single().controller is TrackController)
        assertEquals(101L, state().selectedUnit?.id)
        assertTrue("Truck 1" in ComposeNodes.texts(view))
    }

    @Test
    fun afterARotationTheTrackPageIsBuiltOnTheNewActivity() {
        activity = AppRun.logIn()
        showPage(4)
        val old = activity
        // Recreates the activity as a rotation would. The fresh instance is then read from
        // `AppRun.started`.
        AppRun.started.recreate()
        AppRun.settle()
        activity = AppRun.started.get()
        assertNotSame(old, activity)
        val page = pages().backstack.single().controller as TrackController
        // The page view's context must be the new activity, so the page was built again and no
        // view from the old one is kept.
        assertSame(activity, page.view!!.context)
    }

    @Test
    fun afterATrackTheTrackPageAsksForARatingAndTakesFeedback() {
        activity = AppRun.logIn()
        showPage(4)
        activity.appComponent.navigationHandler().openUnitDetails(model.Unit(101, "Truck 1"))
        AppRun.settle()
        ComposeNodes.click(view, "Show track")
        AppRun.settle(100) { activity.router.backstack.any { it.controller is TrackPlayerController } }
        // Back to the root after the track, then away to page 0 and back to page 4, which is when
        // the rating dialog shows.
        activity.router.popToRoot()
        showPage(0)
        showPage(4)

        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rate.isShowing)
        assertEquals("Tell us how the tracks work for you.", rate.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Registers a handler for `mailto:` send intents so the app's lookup for a mail app finds
        // one.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail"; name = "Mail" } }
        )
        // The negative answer ("no") opens a second dialog for written feedback.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppRun.settle()
        val feedback = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(feedback !== rate && feedback.isShowing)
        // Send stays disabled while the feedback text is empty.
        assertFalse(feedback.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        // Depth-first search for the first `EditText` in the dialog's view tree.
        fun field(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { field(g.getChildAt(it)) } }
        field(feedback.window!!.decorView)!!.setText("Faster, please")
        assertTrue(feedback.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled)
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.settle()
        // The analytics log holds the feedback event with the typed text at its end, and the "no"
        // answer.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("event: track_feedback") && it.msg.endsWith("Faster, please") })
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "event: Rate Track no" })
        // Sending the feedback clears the selected unit.
        assertNull(state().selectedUnit)

        // Asked once: "no" is not asked again.
        showPage(0)
        showPage(4)
        // Counts every dialog shown with the rating message; a second ask would make it 2.
        assertEquals(1, ShadowDialog.getShownDialogs().count { (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == rate.findViewById<TextView>(android.R.id.message)!!.text })
    }
}
