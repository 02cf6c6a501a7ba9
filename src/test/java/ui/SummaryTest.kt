/*
 * Drives the Summary tab end to end: it logs in, reads the status counts, then pushes position
 * messages to the rule's server and waits for the geofence rows to update live. Each click on a
 * row is checked by reading the controller on top of the router's backstack. The test then pops
 * back, so the next row is looked up on the summary page again. Order matters: the Depot row
 * exists only after Van 2's message, and Truck 1 is added while the Depot unit list is already
 * open.
 */
package ui

import android.view.View
import android.widget.TextView
import app.monitoring.CardRun
import app.presentation.geofence.GeoFenceZonesFragment
import app.unitdetails.UnitDetailsController
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.ComposeNodes
import com.jalberix.wialon.presentation.MainActivity
import geofenceunits.GeoFenceUnitsController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unitmenu.UnitMenuController

@RunWith(RobolectricTestRunner::class)
class SummaryTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server

    /**
     * The label TextView is usually not clickable itself, so this walks up its parents to the
     * first view with a click listener. It throws if the text is absent or if no ancestor is
     * clickable.
     */
    private fun row(activity: MainActivity, text: String): View =
        CardRun.view(activity.window.decorView, TextView::class.java, text)!!.let { generateSequence(it as View) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } }

    /**
     * The last backstack entry is the controller on screen; this throws if the backstack is empty.
     */
    private fun top(activity: MainActivity) = activity.router.backstack.last().controller

    @Test
    fun summaryCountsTheUnitsAndOpensTheirLists() {
        val activity = CardRun.logIn()
        CardRun.tab(activity, "Summary")
        assertTrue(CardRun.page(activity) is GeoFencesFragment)
        val texts = CardRun.texts(activity.window.decorView)
        // A count is read as the text that follows its label in traversal order, e.g. ["Online",
        // "1"].
        assertEquals("1", texts[texts.indexOf("Online") + 1])
        assertEquals("1", texts[texts.indexOf("Offline") + 1])

        // Van 2 drives into the depot: the summary lists the geofence with it, live.
        server.addMessage(102, CardRun.message(0).apply { getAsJsonObject("pos").addProperty("x", 8.5417); getAsJsonObject("pos").addProperty("y", 47.3769) })
        CardRun.fastEvents()
        AppRun.settle(500) { "Depot" in CardRun.texts(activity.window.decorView) }
        // The message is the whole text list, so a failure shows what was on screen.
        assertTrue(CardRun.texts(activity.window.decorView).toString(), "Depot" in CardRun.texts(activity.window.decorView))

        // "All zones" lists every geofence with units.
        activity.findViewById<View>(ch.twotrack.twotrackgpstracking.R.id.geoFencesUnitsButton).performClick()
        AppRun.settle(50)
        assertTrue(top(activity) is GeoFenceZonesFragment)
        // Popping returns to the summary, where the next row() call searches.
        activity.router.popCurrentController()
        AppRun.settle(50)

        row(activity, "Online").performClick()
        AppRun.settle(50)
        assertTrue(top(activity) is UnitMenuController)
        assertTrue("Truck 1" in ComposeNodes.texts(activity.window.decorView))
        activity.router.popCurrentController()
        AppRun.settle(50)
        // A state without units says so.
        row(activity, "Location by LBS").performClick()
        AppRun.settle(50)
        // "No units with this status" is looked up only in the top controller's own view, not in
        // the whole window.
        assertTrue(CardRun.texts(top(activity).view!!).toString(), "No units with this status" in CardRun.texts(top(activity).view!!))
        activity.router.popCurrentController()
        AppRun.settle(50)

        row(activity, "Depot").performClick()
        AppRun.settle(50)
        assertTrue(top(activity) is GeoFenceUnitsController)
        assertTrue("Van 2" in ComposeNodes.texts(activity.window.decorView))
        // Live: Truck 1 drives into the depot too.
        server.addMessage(101, CardRun.message(0).apply { getAsJsonObject("pos").addProperty("x", 8.5418); getAsJsonObject("pos").addProperty("y", 47.3769) })
        CardRun.fastEvents()
        AppRun.settle(300) { "Truck 1" in ComposeNodes.texts(activity.window.decorView) }
        assertTrue("Truck 1" in ComposeNodes.texts(activity.window.decorView))
        // A tap on the unit opens its details on the card.
        (top(activity).view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(ch.twotrack.twotrackgpstracking.R.id.unitsList)).getChildAt(0).performClick()
        AppRun.settle(100)
        assertTrue(CardRun.find<UnitDetailsController>(activity) != null)
    }
}
