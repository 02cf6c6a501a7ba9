/*
 * Drives the monitoring page's VTM map and reads back its layers: the MarkerItems of its single
 * ItemizedLayer, the point count of each PathLayer, the viewport's position and the
 * BitmapTileLayer's tile source. start() runs before each test and writes the preferences and
 * AppState flags that the page reads at login, so logIn() must come after it. logIn waits until at
 * least five markers are drawn. Events such as CreateEventMarker and CenterOnUnit are sent through
 * activity.dispatchEvent. Taps are real MotionEvents aimed at a marker's screen point, and look()
 * moves the camera through the page's map controller so that the markers under test are in view.
 */
package app.monitoring

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alert.dispatchEvent
import app.background.ListenEventsUseCase
import app.map.UnitClusterFragment
import app.map.vtm.VtmMapController
import app.root.RootPresenter
import app.ui.contracts.UnitCardView
import app.unitdetails.UnitDetailsController
import appstate.AppState
import ch.twotrack.twotrackgpstracking.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.jalberix.vtm.TextureMapView
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.Point as EventPoint
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.oscim.core.GeoPoint
import org.oscim.core.MapPosition
import org.oscim.core.Point
import org.oscim.core.Tile
import org.oscim.layers.PathLayer
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerItem
import org.oscim.layers.tile.bitmap.BitmapTileLayer
import org.oscim.tiling.source.UrlTileSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** The monitoring page's map, on the VTM engine (server tiles, map type 11), from the start, on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MonitoringMapTest {

    @get:Rule
    val standIn = AppRun.StandIn()

    private val server get() = standIn.server
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // Set before login, so the page starts with both AppState flags off.
        AppState.setRulesEnabled(false)
        AppState.setRouteReady(false)
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the values are in place before logIn starts the
        // activity.
        app.getSharedPreferences("session", 0).edit().putInt("map_type", 11).commit()
        // The unit details' onboarding was seen before, so the details open on the map page.
        app.getSharedPreferences("app_settings", 0).edit().putBoolean("flag:unit_details_onboarding_shown", true).commit()
    }

    private fun logIn(): MonitoringContainerController {
        activity = AppRun.logIn()
        // Five markers is the seed's full set: three items for unit 101 and two for unit 102, as
        // the marker test below counts them.
        AppRun.settle(200) { items().size >= 5 }
        return page()
    }

    /**
     * The monitoring page is the top controller of the root controller's single child router; the
     * cast fails the test if any other page is there.
     */
    private fun page() = AppRun.root(activity).childRouters.single().backstack.last().controller as MonitoringContainerController

    private fun map() = activity.findViewById<TextureMapView>(R.id.mapView).map

    /**
     * single() requires exactly one ItemizedLayer, which holds every marker: units, clusters and
     * event pins.
     */
    private fun items() = map().layers().filterIsInstance<ItemizedLayer>().single().itemList.map { it as MarkerItem }

    /**
     * Gives the point count of each PathLayer, so a cleared path shows up as 0 rather than
     * disappearing from the list.
     */
    private fun paths() = map().layers().filterIsInstance<PathLayer>().map { it.points.size }

    /**
     * Copies the viewport's current position into a new MapPosition.
     */
    private fun position() = MapPosition().also { map().viewport().getMapPosition(it) }

    /**
     * Sends a down event and an up event 40 ms later, both with the same down time. A move at 20
     * ms is sent only when the end point differs, so a call with one point is a tap and a call
     * with two points is a drag.
     */
    private fun touch(x: Float, y: Float, toX: Float = x, toY: Float = y) {
        val view = activity.findViewById<View>(R.id.mapView)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        if (toX != x || toY != y) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0))
        AppRun.settle()
    }

    private fun tapOn(point: GeoPoint) {
        val p = Point()
        // Converts the point using the viewport as it is now, so the camera must already show the
        // point before the tap.
        map().viewport().toScreenPoint(point, false, p)
        touch(p.x.toFloat(), p.y.toFloat())
    }

    /** Looks at the map around a place, as a user would by panning and zooming. */
    private fun look(page: MonitoringContainerController, lat: Double, lon: Double, zoom: Float) {
        page.monitoringMapController.moveCamera(mapcamera.CameraPosition2().apply { latitude = lat; longitude = lon; this.zoom = zoom })
        AppRun.settle(80)
    }

    /** Moves the map by a drag; then presses the centre button that the drag shows. */
    private fun centre() {
        // A drag of 40 by 20 pixels moves the map off its fitted view, which makes the centre
        // button show.
        touch(100f, 100f, 140f, 120f)
        val button = activity.findViewById<View>(R.id.centerButton)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        AppRun.settle(100)
    }

    /**
     * The default tolerance is 0.01 degrees.
     */
    private fun near(expected: Double, actual: Double, within: Double = 0.01) = assertEquals(expected, actual, within)

    /**
     * The top controller of each of the page's child routers, one of which holds the card; it is
     * null for a router whose backstack is empty.
     */
    private fun cardTop() = page().childRouters.map { it.backstack.lastOrNull()?.controller }

    @Test
    fun monitoringPageShowsTheMapAndCardAndKeepsThePanelPosition() {
        val page = logIn()
        assertTrue(page.monitoringMapController.childRouters.single().backstack.single().controller is VtmMapController)
        assertTrue(cardTop().any { it is MonitoringCardController })
        val panel = activity.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)
        assertEquals(SlidingUpLayout.State.Opened, panel.state)

        // Clears Robolectric's log, so that only analytics entries from the panel moves below are
        // counted.
        ShadowLog.clear()
        // Two quick state changes in a row: the count is still 0 right after them and exactly 1
        // after more settling, so only the final position is logged, once, after a delay.
        panel.setInitialState(SlidingUpLayout.State.FullyOpened)
        panel.setInitialState(SlidingUpLayout.State.Closed)
        AppRun.settle(10)
        val sheet = { ShadowLog.getLogsForTag("Analytics").count { it.msg.contains("switch_sheet_position") } }
        assertEquals(0, sheet())
        AppRun.settle(100)
        assertEquals(1, sheet())
        val store = activity.appComponent.sessionRepository()
        // The final Closed state is stored as COLLAPSED.
        assertEquals(MonitoringCardSettingsDomain.State.COLLAPSED, store.getMonitoringCardSettings().state)

        // Back on the page after another one, the panel opens where it was left.
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Leaves for another bottom-navigation item and returns to item 0, to check that the panel
        // reopens in its stored state.
        bar.selectedItemId = 6
        AppRun.settle()
        bar.selectedItemId = 0
        AppRun.settle(60)
        assertEquals(SlidingUpLayout.State.Closed, activity.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).state)
    }

    @Test
    fun unitMarkersFollowTheServerAndATapOpensTheUnit() {
        val page = logIn()
        // Grouped by uid because one unit can have several marker items.
        val byUnit = items().groupBy { it.uid }
        assertEquals(setOf(101L, 102L), byUnit.keys)
        // The expected positions are the seed units' last known coordinates, compared with near's
        // 0.01-degree tolerance.
        near(47.3869, byUnit.getValue(101L).first().geoPoint.latitude)
        near(8.31, byUnit.getValue(102L).first().geoPoint.longitude)
        // Unit 101 has a driver bound to it: icon, driver label and name label.
        assertEquals(listOf("", "", "Truck 1"), byUnit.getValue(101L).map { it.title }.sorted())
        // Unit 102 has no driver, so it has only an icon and a name label.
        assertEquals(listOf("", "Van 2"), byUnit.getValue(102L).map { it.title }.sorted())

        // A new message of unit 101 reaches the app by its event feed; the marker moves there.
        server.addMessage(101, JsonParser.parseString("""{"t": ${System.currentTimeMillis() / 1000}, "pos": {"y": 47.2, "x": 8.5, "s": 10, "c": 90, "z": 400, "sc": 8}}""").asJsonObject)
        (RootPresenter::class.java.getDeclaredField("listenEvents").apply { isAccessible = true }.get(AppRun.root(activity).presenter) as ListenEventsUseCase)
            .listen(true, 200L).execute()
        // The RootPresenter's event reader is reached through reflection and restarted with a 200
        // ms period, so that a poll happens within the wait. The wait ends once a unit 101 marker
        // sits at the new latitude.
        AppRun.settle(300) { items().any { it.uid == 101L && Math.abs(it.geoPoint.latitude - 47.2) < 0.001 } }
        // The longitude is checked more tightly, to 0.001 degrees.
        near(8.5, items().first { it.uid == 101L }.geoPoint.longitude, 0.001)

        // Moves the camera near unit 102 so that its marker's screen point lies on the map for the
        // tap.
        look(page, 47.2, 8.4, 9f)
        tapOn(items().first { it.uid == 102L }.geoPoint)
        AppRun.settle(60)
        val details = cardTop().filterIsInstance<UnitDetailsController>().single()
        // The details controller receives the unit id in its args under "UnitId", and the map
        // marks the same marker as selected.
        assertEquals(102L, details.args.getLong("UnitId"))
        assertEquals(102L, page.monitoringMapController.selectedMarker?.id)
    }

    @Test
    fun aClusterTapListsItsUnitsAndAPickOpensOne() {
        val page = logIn()
        // "Group nearby units" in the map settings, turned on: the units are apart at this zoom
        // and come together when the map zooms out; turned off and on again, they part and rejoin.
        look(page, 47.3, 8.4, 10f)
        val settings = activity.appComponent.mapSettingsViewModel()
        // copy keeps the other map settings, so only clustering changes.
        settings.update(settings.uiState.value.copy(clustering = true))
        AppRun.settle(20)
        // At zoom 10, with clustering on, all five markers stay apart.
        assertEquals(5, items().size)
        look(page, 52.2, 8.4, 4f)
        // At zoom 4 every marker merges into a single cluster item.
        assertEquals(1, items().size)
        // Turning clustering off and then on again must redo the grouping for the current zoom,
        // giving five items and then one.
        settings.update(settings.uiState.value.copy(clustering = false))
        AppRun.settle(20)
        assertEquals(5, items().size)
        settings.update(settings.uiState.value.copy(clustering = true))
        AppRun.settle(20)
        val cluster = items().single()
        tapOn(cluster.geoPoint)
        AppRun.settle(60)

        // The cluster list is pushed onto the root's child router above the monitoring page; the
        // cast does not check the generic type.
        val list = AppRun.root(activity).childRouters.single().backstack.last().controller as UnitClusterFragment<*>
        val view = list.view!!
        assertEquals("2 units", view.findViewById<TextView>(R.id.countText).text.toString())
        val rows = view.findViewById<RecyclerView>(R.id.unitsRecycler)
        // The RecyclerView is measured and laid out by hand, so that its rows exist as children
        // before they are read.
        rows.measure(0, 0)
        rows.layout(0, 0, 320, 600)
        val names = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.nameText).text.toString() }
        assertEquals(listOf("Truck 1", "Van 2"), names)
        // Picking the second row, Van 2, closes the list, selects marker 102 and opens its details
        // on the card.
        rows.getChildAt(1).performClick()
        AppRun.settle(60)
        assertTrue(AppRun.root(activity).childRouters.single().backstack.last().controller is MonitoringContainerController)
        assertEquals(102L, page.monitoringMapController.selectedMarker?.id)
        assertTrue(cardTop().any { it is UnitDetailsController })
    }

    /**
     * A type 1 event with start and end points and a three-point track; the tests find that track
     * in paths() as 3.
     */
    private fun trip() = UnitEvent(
        type = 1, from = EventPoint(1_765_800_000_000, 47.30, 8.40), to = EventPoint(1_765_801_000_000, 47.35, 8.50),
        track = listOf(Position(47.30, 8.40), Position(47.32, 8.45), Position(47.35, 8.50))
    )

    @Test
    fun centreClearsTheEventAndFitsTheUnitsOrTheSelectedUnit() {
        val page = logIn()
        activity.dispatchEvent(MonitoringContainerController.CreateEventMarker(trip()))
        AppRun.settle(40)
        // Seven items are the five unit markers plus two trip pins, and the track is drawn as a
        // three-point path.
        assertEquals(7, items().size)
        assertTrue(paths().contains(3))

        centre()
        // The centre button removes the event pins, empties every path and fits the view to all
        // units, centred near latitude 47.218 within 0.05.
        assertEquals(5, items().size)
        assertTrue(paths().all { it == 0 })
        near(47.218, position().latitude, 0.05)
        assertTrue(position().zoomLevel >= 7)

        // Taps unit 101 to select it, then moves far away, so that centring has to bring the
        // camera back to it.
        look(page, 47.4869, 8.5567, 10f)
        tapOn(items().first { it.uid == 101L }.geoPoint)
        look(page, 46.0, 7.0, 10f)
        // The unit's card asks for the centre (its menu handle), which re-centres on the unit.
        activity.dispatchEvent(MonitoringContainerController.CenterOnUnit)
        AppRun.settle(100)
        // Centring with a unit selected lands on that unit's position instead of fitting all
        // units.
        near(47.3869, position().latitude)
        near(8.5567, position().longitude)

        // With the unit's details closed, a drag shows the centre button again, and it fits all units.
        activity.onBackPressed()
        AppRun.settle(60)
        // centre() also asserts that the button is visible, so this checks that the drag brings it
        // back once the details are closed.
        centre()
        near(47.218, position().latitude, 0.05)
    }

    @Test
    fun historyShapesAndTrackPinsAreDrawnThroughTheMap() {
        val page = logIn()
        val map = page.monitoringMapController
        // A type 3 event with a two-point track, sent together with the trip it belongs to.
        val speeding = UnitEvent(type = 3, from = EventPoint(1_765_800_100_000, 47.32, 8.45), track = listOf(Position(47.32, 8.45), Position(47.33, 8.47)))
        activity.dispatchEvent(MonitoringContainerController.CreateSpeedingEvent(speeding, trip()))
        AppRun.settle(40)
        // Trip pins, the speeding stretch's two red dots, the trip line and the red speeding line.
        assertEquals(9, items().size)
        // Paths of 3 and 2 points: the trip's track and the speeding stretch.
        assertTrue(paths().containsAll(listOf(3, 2)))

        // A type 5 event with latDiff and lonDiff set; a marker is expected at exactly those
        // coordinates rather than at its from point.
        val theft = UnitEvent(type = 5, from = EventPoint(1_765_802_000_000, 47.0, 8.0), latDiff = 47.01, lonDiff = 8.02)
        activity.dispatchEvent(MonitoringContainerController.CreateEventMarker(theft))
        AppRun.settle(40)
        // Six items: the five unit markers plus one pin, so the earlier speeding pins were
        // removed.
        assertEquals(6, items().size)
        assertTrue(items().any { Math.abs(it.geoPoint.latitude - 47.01) < 1e-6 && Math.abs(it.geoPoint.longitude - 8.02) < 1e-6 })

        // drawSegment on the map controller adds two more pins, bringing the count to 8, one of
        // them at the segment's end point.
        map.drawSegment(EventPoint(0, 46.9, 7.9), EventPoint(0, 46.95, 7.95))
        AppRun.settle()
        assertEquals(8, items().size)
        assertTrue(items().any { Math.abs(it.geoPoint.latitude - 46.95) < 1e-6 })
    }

    @Test
    fun serverTilesComeFromTheMapServiceUnderTheApiHost() {
        logIn()
        val base = map().layers().filterIsInstance<BitmapTileLayer>()
        // Tile(1, 2, 3) appears in the URL as the 1_2_3 path part.
        val url = (base.first().tileSource as UrlTileSource).getTileUrl(Tile(1, 2, 3))
        // The session id the app holds must be appended to the tile URL.
        val sid = activity.appComponent.appDataStore().getSessionId()
        // The map service, then the API server's host once.
        val host = mapconfig.ScopeHolder.getApiUrl().substringAfter("//").trimEnd('/')
        // The density value between the checked prefix and suffix is left unchecked.
        assertTrue(url, url.startsWith("https://map.tracking.example/$host/gis_render/1_2_3/0/tile.png?density=") && url.endsWith("&f=512&sid=$sid"))
    }
}
