/*
 * Robolectric tests of the geofence editor flow, from the create button through the name screen
 * and editor to what the test server's zone resource holds afterwards and how the geofence list
 * shows it. Local helpers open a new geofence, type a name and find zones by their "n" field,
 * while GeoRun supplies the screen, list rows, menus and server resource. Each test opens the
 * activity through GeoRun.open first. The fourth test adds its zone to the server resource before
 * that call, so the list loads it.
 */
package app.geofence

import android.content.Context
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import app.geofence.ui.GeoFenceEventDetailsController
import app.geofence.ui.GroupsAdapter
import app.map.BaseMapController
import app.root.RootController
import app.geofence.views.CircleGeoFenceView
import ch.twotrack.twotrackgpstracking.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import geofences.GeoRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.GeoFenceNameScreen
import kotlin.math.roundToLong

@RunWith(RobolectricTestRunner::class)
class GeoFenceEditTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server
    private lateinit var activity: MainActivity

    /**
     * GeoRun.top finds the controller currently on screen.
     */
    private fun top() = GeoRun.top(activity)

    /**
     * Collects all texts under the top controller's view.
     */
    private fun texts() = GeoRun.texts(top().view!!)

    /**
     * Zones are matched by their "n" field, giving null when none has that name.
     */
    private fun zone(name: String): JsonObject? = GeoRun.zones(server).firstOrNull { it.get("n").asString == name }

    /** The create button, then "new geofence" in the chooser: the editor asks for a name first. */
    private fun openNewGeoFence() {
        // The create button first opens a chooser, not the editor.
        GeoRun.screen(activity).view!!.findViewById<View>(R.id.createGeofenceButton).performClick()
        AppRun.settle(200) { top() is GeoFenceEventDetailsController && top().view != null }
        top().view!!.findViewById<View>(R.id.newGeoFenceButton).performClick()
        // A new geofence needs a name before the editor opens.
        AppRun.settle(200) { top() is GeoFenceNameScreen && top().view != null }
    }

    private fun name(name: String) {
        top().view!!.findViewById<EditText>(R.id.nameEditText).setText(name)
        top().view!!.findViewById<View>(R.id.doneImageButton).performClick()
        // Done leads on to the editor, which the helper waits for.
        AppRun.settle(100) { top() is GeoFenceEditController }
    }

    @Test
    fun aNewCircleIsNamedPlacedAndSavedIntoItsGroup() {
        activity = GeoRun.open()
        openNewGeoFence()
        // No name, no geofence: Done stays hidden and leaving the name closes the editor too.
        top().view!!.findViewById<EditText>(R.id.nameEditText).setText("  ")
        assertEquals(View.GONE, top().view!!.findViewById<View>(R.id.doneImageButton).visibility)
        // Back from the name screen closes the whole flow, not just the name step.
        activity.onBackPressed()
        AppRun.settle(100)
        assertTrue(top() is RootController)

        openNewGeoFence()
        name("Yard")
        val editor = top().view!!
        assertTrue("Yard" in texts())
        // The untouched description follows the map's centre as the stand-in geocodes it.
        AppRun.settle(100) { texts().any { Regex("\\d+\\.\\d{5}, \\d+\\.\\d{5}").matches(it) } }
        val address = texts().single { Regex("\\d+\\.\\d{5}, \\d+\\.\\d{5}").matches(it) }

        editor.findViewById<View>(R.id.zoomTextView).performClick()
        AppRun.settle(100) { top() is TimePickerDialog }
        // The zoom range is set with two pickers, and done shows it as "min-max".
        top().view!!.findViewById<NumberPicker>(R.id.minZoomPicker).value = 5
        top().view!!.findViewById<NumberPicker>(R.id.maxZoomPicker).value = 15
        top().view!!.findViewById<View>(R.id.doneButton).performClick()
        AppRun.settle(100) { top() is GeoFenceEditController }
        assertTrue("5-15" in texts())

        editor.findViewById<View>(R.id.groupTextView).performClick()
        AppRun.settle(5)
        // Checking the first group row and pressing save only confirms the picker; the second save
        // stores the geofence.
        editor.findViewById<RecyclerView>(R.id.groupsRecycler).getChildAt(0).findViewById<View>(R.id.checkBox).performClick()
        editor.findViewById<View>(R.id.saveButton).performClick()
        assertTrue("Sites" in texts())
        editor.findViewById<View>(R.id.saveButton).performClick()
        AppRun.settle(200) { "Successfully created" in GeoRun.texts(activity.window.decorView) }
        assertTrue("Successfully created" in GeoRun.texts(activity.window.decorView))

        val yard = zone("Yard")!!
        // The saved description is the text the editor showed earlier.
        assertEquals(address, yard.get("d").asString)
        assertEquals(3, yard.get("t").asInt)
        assertEquals(5, yard.get("min").asInt)
        assertEquals(15, yard.get("max").asInt)
        // The single point in "p" carries a positive radius.
        assertTrue(yard.getAsJsonArray("p")[0].asJsonObject.get("r").asLong > 0)
        // The group holds Depot and the new geofence, once each.
        assertEquals("[1,${yard.get("id")}]", GeoRun.resource(server).getAsJsonObject("zg").getAsJsonObject("2").getAsJsonArray("zns").toString())
        AppRun.settle(400) { top() is RootController && GeoRun.names(activity, 0).isNotEmpty() }
        // Sites must be expanded before its geofences show, in the order Sites, Depot, Yard.
        GeoRun.expandSites(activity)
        assertEquals(listOf("Sites", "Depot", "Yard"), GeoRun.names(activity, 0))
    }

    @Test
    fun aGeofenceInNoGroupIsSentInFeetAndListedByItself() {
        activity = GeoRun.open()
        // Setting measure_system to 1 before the editor opens makes it send lengths in feet.
        activity.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putInt("measure_system", 1).commit()
        openNewGeoFence()
        name("Field")
        val editor = top() as GeoFenceEditController
        val circle = editor.view!!.findViewById<CircleGeoFenceView>(R.id.circleGeofence)
        val map = editor.getChildRouter(editor.view!!.findViewById(R.id.mapContainer)).getControllerWithTag("UnitMapController") as BaseMapController
        // Centre and edge are converted from screen points to map coordinates, so the radius can
        // be measured in metres as the editor draws it.
        val centre = map.screenToLatLng(circle.centerPoint.x, circle.centerPoint.y)!!
        val edge = map.screenToLatLng(circle.circlePoint.x, circle.circlePoint.y)!!
        val metres = Location("").apply { latitude = centre.latitude; longitude = centre.longitude }
            .distanceTo(Location("").apply { latitude = edge.latitude; longitude = edge.longitude })
        editor.view!!.findViewById<View>(R.id.saveButton).performClick()
        AppRun.settle(200) { zone("Field") != null }
        // The expected value is metres times 3.28084, rounded; for example, 100 m gives 328 ft.
        assertEquals((metres * 3.28084f).roundToLong(), zone("Field")!!.getAsJsonArray("p")[0].asJsonObject.get("r").asLong)

        // In no group, it is a row of its own before the groups: searched, selected, edited and deleted as the others.
        AppRun.settle(400) { top() is RootController && GeoRun.names(activity, 0) == listOf("Field", "Sites") }
        assertEquals(listOf("Field", "Sites"), GeoRun.names(activity, 0))
        (GeoRun.screen(activity).view!!.findViewById<ViewGroup>(R.id.searchView).getChildAt(0) as EditText).setText("FIE")
        // The search box is the first child of searchView; typing "FIE" in capitals still leaves
        // only Field.
        AppRun.settle { GeoRun.names(activity, 0) == listOf("Field") }
        assertEquals(listOf("Field"), GeoRun.names(activity, 0))
        GeoRun.row(activity, 0, "Field").findViewById<View>(R.id.rowView).performClick()
        // Selecting a row shows the area container.
        AppRun.settle(200) { GeoRun.screen(activity).view!!.findViewById<View>(R.id.areaContainer).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, GeoRun.screen(activity).view!!.findViewById<View>(R.id.areaContainer).visibility)
        GeoRun.menu(activity, "Field", R.id.itemEditGeofence)
        AppRun.settle(200) { top() is GeoFenceEditController && "Field" in texts() }
        assertTrue("Field" in texts())
        // Leaving the editor without saving returns to the list.
        activity.router.popCurrentController()
        AppRun.settle(200) { GeoRun.names(activity, 0).isNotEmpty() }
        GeoRun.menu(activity, "Field", R.id.itemDelete)
        // Deleting asks for confirmation first.
        GeoRun.confirm()
        // The zone disappears from both the server and the list.
        AppRun.settle(200) { zone("Field") == null && GeoRun.names(activity, 0) == listOf("Sites") }
        assertEquals(null, zone("Field"))
        assertEquals(listOf("Sites"), GeoRun.names(activity, 0))
    }

    @Test
    fun anExistingGeofenceLoadsItsDetailsAndIsEditedAndCopied() {
        activity = GeoRun.open()
        GeoRun.selectDepot(activity)
        GeoRun.menu(activity, "Depot", R.id.itemEditGeofence)
        // The editor fills in the zoom range, group and description from the server's copy of
        // Depot.
        AppRun.settle(200) { "1-19" in texts() && "Sites" in texts() }
        assertTrue("1-19" in texts())
        assertTrue("Sites" in texts())
        assertTrue("Main depot" in texts())

        top().view!!.findViewById<View>(R.id.nameTextView).performClick()
        AppRun.settle(100) { top() is GeoFenceNameScreen }
        name("Depot 2")
        top().view!!.findViewById<View>(R.id.saveButton).performClick()
        AppRun.settle(400) { top() is RootController && GeoRun.names(activity, 0).isNotEmpty() }
        GeoRun.expandSites(activity)
        assertEquals("Depot 2", zone("Depot 2")!!.get("n").asString)
        // Renaming keeps id 1, so the same zone is changed rather than a new one added.
        assertEquals(1, zone("Depot 2")!!.get("id").asInt)

        // Copying opens the editor with Depot 2's details, and saving stores a new zone whose name
        // ends in " (copy)".
        GeoRun.menu(activity, "Depot 2", R.id.itemCopyGeofence)
        AppRun.settle(200) { "1-19" in texts() }
        top().view!!.findViewById<View>(R.id.saveButton).performClick()
        AppRun.settle(400) { top() is RootController }
        val copy = zone("Depot 2 (copy)")!!
        assertEquals("Main depot", copy.get("d").asString)
        // The copy joins group 2 as well.
        assertTrue(copy.get("id") in GeoRun.resource(server).getAsJsonObject("zg").getAsJsonObject("2").getAsJsonArray("zns"))
    }

    @Test
    fun aSavedGeofenceInNoGroupIsSelectedByItsOwnRow() {
        // A geofence in no group whose id is the id of the group "Sites": ids of geofences and groups are counted apart.
        GeoRun.resource(server).getAsJsonObject("zl").add("2", JsonParser.parseString(
            """{"id": 2, "n": "Field", "d": "", "t": 3, "w": 0, "c": -16776961, "min": 1, "max": 19, "b": {"min_x": 8.55, "min_y": 47.38, "max_x": 8.56, "max_y": 47.39, "cen_x": 8.555, "cen_y": 47.385}, "p": [{"x": 8.555, "y": 47.385, "r": 100}]}"""
        ))
        // The seeded zone is in no group, so it is listed before Sites.
        activity = GeoRun.open()
        assertEquals(listOf("Field", "Sites"), GeoRun.names(activity, 0))
        GeoRun.menu(activity, "Field", R.id.itemEditGeofence)
        AppRun.settle(200) { top() is GeoFenceEditController && "Field" in texts() }
        top().view!!.findViewById<View>(R.id.saveButton).performClick()
        val rows = { GeoRun.list(activity, 0).adapter as GroupsAdapter }
        // After saving, the selection must land on row 0, Field's own row, not on the group whose
        // id it shares.
        AppRun.settle(400) { top() is RootController && rows().selectedPosition >= 0 }
        assertEquals(0, rows().selectedPosition)
    }

    @Test
    fun cancellingTheGroupPickerKeepsTheConfirmedGroups() {
        activity = GeoRun.open()
        GeoRun.selectDepot(activity)
        GeoRun.menu(activity, "Depot", R.id.itemEditGeofence)
        AppRun.settle(200) { "Sites" in texts() }
        val editor = top().view!!
        val counter = editor.findViewById<View>(R.id.groupTextView).findViewById<android.widget.TextView>(R.id.selectedGeoGroupsCounterTextView)
        // Depot leaves Sites, the picker is confirmed, then opened again and left by its back arrow.
        editor.findViewById<View>(R.id.groupTextView).performClick()
        AppRun.settle(5)
        editor.findViewById<RecyclerView>(R.id.groupsRecycler).getChildAt(0).findViewById<View>(R.id.checkBox).performClick()
        editor.findViewById<View>(R.id.saveButton).performClick()
        // Unchecking Depot's only group and confirming leaves a count of 0.
        assertEquals("0", counter.text.toString())
        editor.findViewById<View>(R.id.groupTextView).performClick()
        AppRun.settle(5)
        val toolbar = editor.findViewById<ViewGroup>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is android.widget.ImageButton }.performClick()
        // The back arrow, the toolbar's only ImageButton, closes the picker without undoing the
        // confirmed choice.
        assertEquals("0", counter.text.toString())
    }

    @Test
    fun theDescriptionIsShownAndSavedToTheServer() {
        activity = GeoRun.open()
        GeoRun.selectDepot(activity)
        GeoRun.menu(activity, "Depot", R.id.itemShowDescription)
        AppRun.settle(100) { top().view != null }
        assertTrue("Main depot" in texts())
        // Done is tapped once before the new text is typed and once after it.
        top().view!!.findViewById<View>(R.id.doneImageButton).performClick()
        top().view!!.findViewById<EditText>(R.id.descriptionTextView).setText("Gate 2")
        top().view!!.findViewById<View>(R.id.doneImageButton).performClick()
        // The server's "d" field changes first, and then the confirmation message appears.
        AppRun.settle(200) { zone("Depot")!!.get("d").asString == "Gate 2" }
        assertEquals("Gate 2", zone("Depot")!!.get("d").asString)
        AppRun.settle(200) { "Description updated" in GeoRun.texts(activity.window.decorView) }
        assertTrue("Description updated" in GeoRun.texts(activity.window.decorView))
    }
}
