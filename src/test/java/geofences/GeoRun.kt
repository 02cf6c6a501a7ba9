package geofences

import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.geofence.ui.GeoFenceGroup
import app.geofence.ui.GeoFenceListFragment
import app.geofence.ui.GeoFenceViewHolder
import app.geofence.ui.GroupViewHolder
import app.geofence.ui.GroupsAdapter
import app.map.BaseMapController
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SwipeViewPager
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import model.GeoFence2
import standin.TrackingServer

/** Drives the geofences page of the root screen and reads the stand-in server's geofences. */
object GeoRun {

    /** Logs in and opens the geofences page, waiting for its first list. */
    fun open(): MainActivity {
        val activity = AppRun.logIn()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = 1
        AppRun.settle(400) { names(activity, 0).isNotEmpty() }
        return activity
    }

    fun screen(activity: MainActivity) =
        AppRun.root(activity).childRouters.single().backstack.last().controller as GeoFencesFragment

    fun page(activity: MainActivity, tab: Int): GeoFenceListFragment<*> {
        val pager = screen(activity).view!!.findViewById<SwipeViewPager>(R.id.viewPager)
        return (pager.adapter as GeoFencesPagerAdapter).getRouter(tab)!!.backstack.first().controller as GeoFenceListFragment<*>
    }

    fun list(activity: MainActivity, tab: Int): RecyclerView = page(activity, tab).view!!.findViewById(R.id.recyclerView)

    /** The rows' names as listed (groups and the geofences of expanded groups). */
    fun names(activity: MainActivity, tab: Int): List<String> = try {
        (list(activity, tab).adapter as GroupsAdapter).items.map { name(it.item) }
    } catch (e: Exception) {
        emptyList()
    }

    private fun name(item: Any?): String = (item as? GeoFenceGroup)?.name ?: (item as GeoFence2).name

    /** The row [name], scrolled into the list's view (the sheet leaves it little room). */
    fun holder(activity: MainActivity, tab: Int, name: String): RecyclerView.ViewHolder {
        val rv = list(activity, tab)
        val position = (rv.adapter as GroupsAdapter).items.indexOfFirst { name(it.item) == name }
        rv.scrollToPosition(position)
        AppRun.settle(5)
        return rv.findViewHolderForAdapterPosition(position)
            ?: throw AssertionError("row $name at $position not laid out: ${names(activity, tab)}, list ${rv.width}x${rv.height} shown ${rv.isShown}")
    }

    fun row(activity: MainActivity, tab: Int, name: String): View = holder(activity, tab, name).itemView

    /** Picks [item] in the menu of the row [name], as the row's popup menu does. */
    fun menu(activity: MainActivity, name: String, item: Int, tab: Int = 0) {
        val rv = list(activity, tab)
        val adapter = rv.adapter as GroupsAdapter
        val row = adapter.items.map { it.item }.firstOrNull { name(it) == name } ?: geoFence(activity, name, tab)!!
        // The menu acts on the row's item only: a row bound off screen (or in a collapsed group) does.
        val holder = adapter.createViewHolder(rv, if (row is GeoFenceGroup) 2 else 1)
        if (holder is GroupViewHolder) holder.bind(row as GeoFenceGroup, 0) else (holder as GeoFenceViewHolder).bind(row as GeoFence2, -1)
        holder.javaClass.getDeclaredMethod("onMenuItemClick", MenuItem::class.java).apply { isAccessible = true }
            .invoke(holder, RoboMenuItem(item))
        AppRun.settle()
    }

    /** The titles of the entries that the popup menu of the row [name] shows when its button is pressed. */
    fun shownMenu(activity: MainActivity, name: String, tab: Int = 0): List<String> {
        val row = row(activity, tab, name)
        (row.findViewById<View>(R.id.menuButton) ?: row.findViewById(R.id.container)).performClick()
        AppRun.settle(5)
        val popup = shadowOf(activity.application).latestPopupWindow
        fun list(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        val entries = list(popup.contentView)!!.adapter
        return (0 until entries.count).map { (entries.getItem(it) as MenuItem).title.toString() }.also { popup.dismiss() }
    }

    /** The listed geofence [name], in whichever group. */
    fun geoFence(activity: MainActivity, name: String, tab: Int = 0): GeoFence2? =
        (list(activity, tab).adapter as GroupsAdapter).items.mapNotNull { it.item as? GeoFenceGroup }.flatMap { it.geoFences }.firstOrNull { it.name == name }

    /** Presses the positive button of the dialog shown last. */
    fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** Expands the group "Sites" if it is collapsed. */
    fun expandSites(activity: MainActivity) {
        if (names(activity, 0) == listOf("Sites")) row(activity, 0, "Sites").performClick()
        AppRun.settle { names(activity, 0).size > 1 }
    }

    /** Expands the group "Sites" and selects its geofence "Depot", waiting for its area. */
    fun selectDepot(activity: MainActivity) {
        row(activity, 0, "Sites").performClick()
        AppRun.settle { names(activity, 0).size == 2 }
        row(activity, 0, "Depot").findViewById<View>(R.id.rowView).performClick()
        AppRun.settle(200) { screen(activity).view!!.findViewById<View>(R.id.areaContainer).visibility == View.VISIBLE }
    }

    fun map(activity: MainActivity): BaseMapController {
        val screen = screen(activity)
        return screen.getChildRouter(screen.view!!.findViewById(R.id.mapContainer))
            .getControllerWithTag("GeoFencesMapController") as BaseMapController
    }

    /** Where the geofences map's camera is going: VTM animates it, and no frame is drawn here to move it. */
    fun cameraTarget(activity: MainActivity): org.oscim.core.MapPosition {
        val engine = BaseMapController::class.java.getDeclaredField("mapView").apply { isAccessible = true }.get(map(activity))!!
        val animator = (engine.javaClass.getDeclaredField("map").apply { isAccessible = true }.get(engine) as org.oscim.map.Map).animator()
        val start = org.oscim.map.Animator::class.java.getDeclaredField("mStartPos").apply { isAccessible = true }.get(animator) as org.oscim.core.MapPosition
        val delta = animator.endPosition
        return org.oscim.core.MapPosition().apply { x = start.x + delta.x; y = start.y + delta.y; scale = start.scale + delta.scale }
    }

    /** The controller on top of the main router. */
    fun top(activity: MainActivity): Controller = activity.router.backstack.last().controller

    /** Every text shown in the window. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The stand-in's resource 301, holding the geofences ("zl"), groups ("zg") and notifications ("unf"). */
    fun resource(server: TrackingServer): JsonObject {
        val state = TrackingServer::class.java.getDeclaredField("state").apply { isAccessible = true }.get(server) as JsonObject
        return state.getAsJsonArray("items").map { it.asJsonObject }.first { it.get("id").asLong == 301L }
    }

    fun zones(server: TrackingServer): List<JsonObject> =
        resource(server).getAsJsonObject("zl").entrySet().map { it.value.asJsonObject }
}
