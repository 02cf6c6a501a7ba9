/*
 * Exercises the geofence page against a local TrackingServer: selecting groups and geofences, the
 * search filter, every row and group menu action, and creating and editing a group with a
 * notification. The private helpers forward to GeoRun with the activity the test opened. The tests
 * read the server's state directly to confirm writes. Many steps pop a screen and then settle
 * until the list has names again, because returning to the page builds its views anew.
 */
package geofences

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.geofence.DescriptionFragment
import app.geofence.GeoFenceEditController
import app.geofence.ui.GeoFenceEventDetailsController
import app.geofence.ui.GroupsAdapter
import ch.twotrack.twotrackgpstracking.R
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import notificationtemplate.NotificationTemplateController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeoFencesTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server
    /**
     * Each test sets this from GeoRun.open before using any helper below.
     */
    private lateinit var activity: MainActivity

    /**
     * Looks the id up in the screen's current view on every call, so it still works after the view
     * has been made again.
     */
    private fun view(id: Int): View = GeoRun.screen(activity).view!!.findViewById(id)

    private fun names(tab: Int = 0) = GeoRun.names(activity, tab)

    private fun menu(name: String, item: Int, tab: Int = 0) = GeoRun.menu(activity, name, item, tab)

    private fun confirm() = GeoRun.confirm()

    private fun expand() = GeoRun.expandSites(activity)

    @Test
    fun selectingAGroupOrGeofenceZoomsToItAndTheSearchFiltersTheList() {
        activity = GeoRun.open()
        // At first only the group is listed; clicking it expands the group to show its geofence
        // Depot.
        assertEquals(listOf("Sites"), names())
        GeoRun.row(activity, 0, "Sites").performClick()
        AppRun.settle(20)
        assertEquals(listOf("Sites", "Depot"), names())
        val camera = GeoRun.cameraTarget(activity)
        // After the group is selected, the map camera must be within 0.01 of 47.377, 8.542.
        assertEquals(47.377, camera.latitude, 0.01)
        assertEquals(8.542, camera.longitude, 0.01)

        GeoRun.row(activity, 0, "Depot").findViewById<View>(R.id.rowView).performClick()
        // Area and perimeter appear only once Depot's own row is selected, so this waits for their
        // container to become visible.
        AppRun.settle(200) { view(R.id.areaContainer).visibility == View.VISIBLE }
        assertEquals("31400 m²", (view(R.id.areaTextView) as TextView).text.toString())
        assertEquals("628 m", (view(R.id.perimeterTextView) as TextView).text.toString())

        // The search view's first child is taken as its text field.
        val search = (view(R.id.searchView) as android.view.ViewGroup).getChildAt(0) as EditText
        search.setText("north")
        // A search matching nothing shows the empty text. "SIT" below matches the group regardless
        // of case and brings both names back.
        AppRun.settle { view(R.id.noGeofencesFoundTextView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view(R.id.noGeofencesFoundTextView).visibility)
        search.setText("SIT")
        AppRun.settle { names().isNotEmpty() }
        assertEquals(listOf("Sites", "Depot"), names())
    }

    @Test
    fun rowAndGroupMenusEachDoTheirOwnActionAndTheSelectionOutlivesTheView() {
        activity = GeoRun.open()
        GeoRun.selectDepot(activity)
        val list = GeoRun.list(activity, 0)
        // The seed's account has notifications: both menus offer to create one.
        assertTrue("Create notification" in GeoRun.shownMenu(activity, "Depot"))
        assertTrue("Create notification" in GeoRun.shownMenu(activity, "Sites"))

        menu("Depot", R.id.itemShowDescription)
        assertTrue(GeoRun.top(activity) is DescriptionFragment<*>)
        activity.router.popCurrentController()
        // Returning from the description rebuilds the page, so the wait needs both the list and
        // the selected area panel to be back.
        AppRun.settle(200) { names().isNotEmpty() && view(R.id.areaContainer).visibility == View.VISIBLE }
        // The page's views were made anew: the list is loaded again and Depot is selected again.
        assertNotSame(list, GeoRun.list(activity, 0))
        // Position 1, because the group is row 0 and Depot is row 1.
        assertEquals(1, (GeoRun.list(activity, 0).adapter as GroupsAdapter).selectedPosition)
        assertEquals(View.VISIBLE, view(R.id.areaContainer).visibility)

        for ((item, screen) in listOf(
            R.id.itemEditGeofence to GeoFenceEditController::class.java,
            R.id.itemCopyGeofence to GeoFenceEditController::class.java,
            R.id.itemCreateNotification to NotificationTemplateController::class.java
        )) {
            // Sites is expanded again on each pass, since the page is rebuilt after every pop.
            expand()
            menu("Depot", item)
            assertEquals(screen, GeoRun.top(activity).javaClass)
            activity.router.popCurrentController()
            AppRun.settle(100) { names().isNotEmpty() }
        }
        // The group's edit item opens the event details screen, not the geofence editor.
        menu("Sites", R.id.itemEditGeofence)
        assertEquals(GeoFenceEventDetailsController::class.java, GeoRun.top(activity).javaClass)
        activity.router.popCurrentController()
        AppRun.settle(100) { names().isNotEmpty() }
        expand()

        // True only if Depot is found and not visible; a Depot that is missing does not count as
        // hidden.
        fun hidden() = GeoRun.geoFence(activity, "Depot")?.isVisible == false
        // The same menu item toggles visibility: the first use hides Depot and the second shows
        // it.
        menu("Depot", R.id.itemMakeVisibility)
        AppRun.settle(100) { hidden() }
        assertTrue(hidden())
        menu("Depot", R.id.itemMakeVisibility)
        AppRun.settle(100) { GeoRun.geoFence(activity, "Depot")?.isVisible == true }
        assertTrue(GeoRun.geoFence(activity, "Depot")!!.isVisible)

        menu("Depot", R.id.itemDelete)
        // Each delete is followed by confirm before the test waits for the result.
        confirm()
        AppRun.settle(200) { names().isNotEmpty() && GeoRun.geoFence(activity, "Depot") == null }
        assertEquals(listOf("Sites"), names())
        assertEquals(null, GeoRun.geoFence(activity, "Depot"))
        // Deleting the only geofence empties the server's zones, while the group stays listed.
        assertTrue(GeoRun.zones(server).isEmpty())

        menu("Sites", R.id.itemDelete)
        confirm()
        // Deleting the group empties "zg" on the server and the list, which then shows the empty
        // text.
        AppRun.settle(200) { GeoRun.resource(server).getAsJsonObject("zg").size() == 0 && names().isEmpty() }
        assertEquals(0, GeoRun.resource(server).getAsJsonObject("zg").size())
        assertEquals(emptyList<String>(), names())
        assertEquals(View.VISIBLE, view(R.id.noGeofencesFoundTextView).visibility)
    }

    @Test
    fun anAccountWithoutNotificationsIsNotOfferedToCreateOne() {
        // Marks the seed user's menu entry with id 3 as unavailable before the page opens. Both
        // menus then lack "Create notification", and the group menu also lacks Copy and
        // Description.
        server.state.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("menu").map { it.asJsonObject }
            .single { it["id"].asInt == 3 }.addProperty("available", 0)
        activity = GeoRun.open()
        expand()
        assertEquals(listOf("Edit", "Copy", "Description", "Hide on map", "Delete"), GeoRun.shownMenu(activity, "Depot"))
        assertEquals(listOf("Edit", "Hide on map", "Delete"), GeoRun.shownMenu(activity, "Sites"))
    }

    @Test
    fun aGroupIsCreatedEditedAndNotifiedAbout() {
        activity = GeoRun.open()
        (view(R.id.tabLayout) as TabLayout).getTabAt(1)!!.select()
        AppRun.settle(200) { names(1).isNotEmpty() }
        assertEquals(listOf("Sites"), names(1))

        view(R.id.createGeofenceButton).performClick()
        // The editor is taken as ready once its geofence list has rows.
        AppRun.settle(200) { (GeoRun.top(activity).view?.findViewById<RecyclerView>(R.id.geoFencesList)?.childCount ?: 0) > 0 }
        val editor = GeoRun.top(activity).view!!
        editor.findViewById<EditText>(R.id.nameEditText).setText("North")
        // Checks the first geofence, so the new group's "zns" must hold only id 1.
        editor.findViewById<RecyclerView>(R.id.geoFencesList).getChildAt(0).findViewById<View>(R.id.checkBox).performClick()
        editor.findViewById<View>(R.id.saveButton).performClick()
        // Saving leaves the editor; this waits until its screen is no longer on top.
        AppRun.settle(400) { GeoRun.top(activity) !is GeoFenceEventDetailsController }
        // The group is found by its "n" among all "zg" entries; single fails if there is none or a
        // duplicate.
        val north = GeoRun.resource(server).getAsJsonObject("zg").entrySet().map { it.value.asJsonObject }.single { it.get("n").asString == "North" }
        assertEquals("[1]", north.get("zns").toString())
        AppRun.settle(200) { "North" in names(1) }
        assertEquals(listOf("North", "Sites"), names(1).sorted())

        menu("North", R.id.itemEditGeofence, 1)
        AppRun.settle(200) { GeoRun.top(activity).view != null }
        GeoRun.top(activity).view!!.findViewById<EditText>(R.id.nameEditText).setText("North gate")
        GeoRun.top(activity).view!!.findViewById<View>(R.id.saveButton).performClick()
        AppRun.settle(400) { GeoRun.top(activity) !is GeoFenceEventDetailsController }
        // north is the object read before the edit, so this expects the stored group's name to
        // have changed in place.
        assertEquals("North gate", north.get("n").asString)
        AppRun.settle(200) { "North gate" in names(1) }

        menu("Sites", R.id.itemCreateNotification, 1)
        val template = GeoRun.top(activity) as NotificationTemplateController
        template.view!!.findViewById<EditText>(R.id.textEditText).setText("Left the sites")
        template.view!!.findViewById<View>(R.id.leavingSwitch).performClick()
        template.view!!.findViewById<View>(R.id.saveButton).performClick()
        // Waits until "unf" holds two entries, and the last of them is taken as the new
        // notification.
        AppRun.settle(400) { GeoRun.resource(server).getAsJsonObject("unf").size() == 2 }
        val notification = GeoRun.resource(server).getAsJsonObject("unf").entrySet().last().value.asJsonObject
        assertEquals("Left the sites", notification.get("txt").asString)
        // The trigger parameters must name group id 2, the one whose menu was used, together with
        // type 1.
        assertEquals("{\"geozone_group_ids\":\"2\",\"type\":1}", notification.getAsJsonObject("trg").get("p").toString())
    }
}
