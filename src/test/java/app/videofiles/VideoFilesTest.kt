/*
 * Exercises a unit's recorded-file pages against the seeded TrackingServer: the day strip and file
 * list, tag filtering, the files page after the live tab, the multi-camera grid with its shared
 * timeline and map, and single-file full screen. Every test starts from VideoRun.unitScreen,
 * logging in and opening the first unit afresh; grid() goes on to open the first file.
 * VideoRun.prepared hands each VideoView a prepared MediaPlayer of a chosen duration, so the
 * timeline gets a length. The default time zone changed by one test is put back after each.
 */
package app.videofiles

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.map.BaseMapController
import app.map.markers.MapUnitMarker
import app.streams.StreamSettingsController
import app.tags.TagsController
import app.video.VideoRun
import app.video.VideoRun.EVENT
import app.video.VideoRun.pages
import app.video.VideoRun.row
import app.video.VideoRun.texts
import app.video.VideoRun.top
import app.video.VideoRun.views
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import fenbefen.TimelineView
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoFilesTest {

    /**
     * VideoRun.serve pins the clock to SEED_NOW, so the seed's 08:00 event falls on the server's
     * "Today".
     */
    @get:Rule
    val standIn = AppRun.StandIn(VideoRun::serve)

    private val server get() = standIn.server
    /**
     * Read when the test instance is created, before any test changes the default zone; JUnit
     * creates a fresh instance per test, so stop() always restores the zone the run began with.
     */
    private val deviceZone = TimeZone.getDefault()

    @After
    fun stop() {
        TimeZone.setDefault(deviceZone)
    }

    @Test
    fun filesByDateInTheServersZoneFilteredByTagOpenTheGrid() {
        // The device is five hours behind the server (UTC): dates and times follow the server.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        val (activity, screen) = VideoRun.unitScreen()
        val page = pages(screen).first { it is UnitVideoFilesFragment }
        val calendar = page.view!!.findViewById<RecyclerView>(R.id.calendarVideoFiles)
        // single() fails unless each row has exactly one non-blank text. Day rows count back from
        // the server's date, the 16th: Today, Yesterday, then Sunday the 14th.
        assertEquals(listOf("Last month", "Last week", "Today", "Yesterday", "Sun\n14 Dec"), (0..4).map { texts(row(calendar, it)).single() })
        val files = page.view!!.findViewById<RecyclerView>(R.id.filesRecycler)
        // The strip of days shows on screen, its days as high as it; the tags button clears the first file's tag.
        assertTrue(calendar.height > 0 && calendar.childCount > 0 && (0 until calendar.childCount).all { calendar.getChildAt(it).height == calendar.height })
        val tags = page.view!!.findViewById<View>(R.id.tagsButton)
        val tag = views(files.getChildAt(0)).filterIsInstance<TextView>().single { it.text == "Panic" }
        // Local helper giving a view's y on screen; it shadows VideoRun.top only for View
        // arguments, so top(activity) further down still resolves to VideoRun.top.
        fun top(view: View) = IntArray(2).also(view::getLocationOnScreen)[1]
        // The tags button must end at or above the first file's tag, so the two never overlap.
        assertTrue(top(tags) + tags.height <= top(tag))
        // 08:00 and 08:50 are the server's UTC times, not the New York times the device zone would
        // give.
        assertEquals(
            listOf(listOf("Panic button", "Dec 16, 2025 08:00:00", "Panic"), listOf("Harsh braking", "Dec 16, 2025 08:50:00", "Harsh braking")),
            (0..1).map { texts(row(files, it)) }
        )

        // Row 3, Yesterday, has no files; the wait ends once the list is empty.
        row(calendar, 3).performClick()
        AppRun.settle(100) { files.adapter!!.itemCount == 0 }
        assertEquals(0, files.adapter!!.itemCount)
        // Back to Today, where both of the seed's files reappear.
        row(calendar, 2).performClick()
        AppRun.settle(100) { files.adapter!!.itemCount == 2 }
        assertEquals(2, files.adapter!!.itemCount)

        page.view!!.findViewById<View>(R.id.tagsButton).performClick()
        AppRun.settle()
        // Of the two files only the 08:50 one carries Harsh braking, so one remains and the button
        // takes the tag's name.
        views(top(activity).view).filterIsInstance<TextView>().first { it.text == "Harsh braking" }.performClick()
        AppRun.settle(30)
        assertEquals(1, files.adapter!!.itemCount)
        assertEquals("Harsh braking", page.view!!.findViewById<TextView>(R.id.tagsButton).text)

        // After filtering, row 0 is the 08:50 file, hence that time in the grid's title.
        row(files, 0).performClick()
        AppRun.settle(100) { top(activity) is VideoFilesFragment }
        assertEquals("Dec 16, 2025 / 08:50:00", top(activity).view!!.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun filesPageListsItsFilesAgainAfterTheLiveTab() {
        val (_, screen) = VideoRun.unitScreen()
        // Taken before leaving, to compare with the list rebuilt on return.
        val count = VideoRun.filesList(screen)!!.adapter!!.itemCount
        val pager = screen.view!!.findViewById<ViewPager>(R.id.viewPager)
        // Two tabs away, the files page is let go and made anew on return.
        pager.setCurrentItem(2, false)
        AppRun.settle()
        pager.setCurrentItem(0, false)
        // filesList is null while the page has no view, so the ?: 0 keeps the wait polling.
        AppRun.settle(200) { (VideoRun.filesList(screen)?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(count, VideoRun.filesList(screen)!!.adapter!!.itemCount)
    }

    /** Opens the grid of the seed's 08:00 event (both cameras) and lays its tiles out. */
    private fun grid(): Pair<MainActivity, VideoFilesFragment> {
        val (activity, screen) = VideoRun.unitScreen()
        activity.appComponent.appDataStore().setMapType(12)
        row(VideoRun.filesList(screen)!!, 0).performClick()
        AppRun.settle(200) { (top(activity).view?.findViewById<RecyclerView>(R.id.videoFilesRecycler)?.adapter?.itemCount ?: 0) > 0 }
        val grid = top(activity) as VideoFilesFragment
        // Laying the recycler out by hand creates its tiles, and with them the VideoViews
        // players() looks for.
        VideoRun.layOut(grid.view!!.findViewById(R.id.videoFilesRecycler))
        return activity to grid
    }

    /**
     * Only tiles in the laid-out view tree count, in tree order, which is camera order here.
     */
    private fun players(grid: VideoFilesFragment): List<VideoView> = views(grid.view!!.findViewById(R.id.videoFilesRecycler)).filterIsInstance<VideoView>()

    private fun marker(screen: com.bluelinelabs.conductor.Controller): MapUnitMarker? {
        // single() fails unless exactly one BaseMapController sits among the screen's child
        // controllers.
        val map = screen.childRouters.flatMap { it.backstack }.map { it.controller }.filterIsInstance<BaseMapController>().single()
        @Suppress("UNCHECKED_CAST")
        val placed = BaseMapController::class.java.getDeclaredField("placedMarkers").apply { isAccessible = true }.get(map) as Map<Long, MapUnitMarker>
        return placed[101L]
    }

    @Test
    fun gridPlaysEveryCameraOnOneTimelineWithTheMapAndItsStreamSettings() {
        val (activity, grid) = grid()
        assertEquals("Dec 16, 2025 / 08:00:00", grid.view!!.findViewById<Toolbar>(R.id.toolbar).title)
        val url = mapconfig.ScopeHolder.getApiUrl()
        assertEquals(listOf("${url}video/clip1", "${url}video/clip2"), players(grid).map { shadowOf(it).videoURIString })
        assertEquals(listOf("Front", "Cabin"), texts(grid.view!!.findViewById(R.id.videoFilesRecycler)))

        // The longest clip (90 s) sets the timeline's length.
        players(grid).zip(listOf(60_000, 90_000)).forEach { (player, ms) -> VideoRun.prepared(player, ms) }
        val timeline = grid.view!!.findViewById<TimelineView>(R.id.timelineView)
        // A 1000-px width lets touches map to times over the 90 s timeline; a touch at x 500 is
        // checked below to land between 30 and 60 s.
        timeline.layout(0, 0, 1000, 100)
        // Before play, the timeline sits at the event's start.
        assertEquals(EVENT, timeline.currentTimeSec)
        grid.view!!.findViewById<View>(R.id.playIcon).performClick()
        AppRun.settle(150) { timeline.currentTimeSec >= EVENT + 2 }
        assertTrue(timeline.currentTimeSec >= EVENT + 2)
        // The small map shows the unit where it was at the playback time (the 08:00 message).
        AppRun.settle(40) { marker(grid) != null }
        assertEquals(47.3769, marker(grid)!!.latitude, 1e-6)

        grid.view!!.findViewById<View>(R.id.pauseIcon).performClick()
        // Over the following 80 settle rounds the paused time must not move.
        val paused = timeline.currentTimeSec
        AppRun.settle(80)
        assertEquals(paused, timeline.currentTimeSec)
        VideoRun.touch(timeline, 500f)
        val offset = (timeline.currentTimeSec - EVENT).toInt()
        assertTrue(offset in 30..60)
        // A seek from the timeline moves both players to the same whole-second position, in
        // milliseconds.
        assertEquals(listOf(offset * 1000, offset * 1000), players(grid).map { it.currentPosition })
        VideoRun.touch(timeline, 2000f)
        // x 2000 lies past the 1000-px width; the time stops at the end, EVENT plus the longest
        // clip's 90 s.
        assertEquals(EVENT + 90, timeline.currentTimeSec)

        // Stream settings: the cabin camera and the map off, kept for this unit and event.
        grid.view!!.findViewById<View>(R.id.streamSettingsButton).performClick()
        AppRun.settle()
        val dialog = top(activity) as StreamSettingsController
        views(dialog.view).filterIsInstance<CheckBox>().first { it.text == "Cabin" }.isChecked = false
        dialog.view!!.findViewById<CompoundButton>(R.id.mapSwitch).isChecked = false
        dialog.view!!.findViewById<View>(R.id.confirmButton).performClick()
        AppRun.settle(40)
        // With Cabin unchecked only the Front tile is left.
        assertEquals(1, grid.view!!.findViewById<RecyclerView>(R.id.videoFilesRecycler).adapter!!.itemCount)
        assertEquals(View.GONE, grid.view!!.findViewById<View>(R.id.mapContainer).visibility)
        activity.onBackPressed()
        AppRun.settle()
        // After back, the unit screen is on top again, so filesList can be given top(activity).
        row(VideoRun.filesList(top(activity))!!, 0).performClick()
        AppRun.settle(200) { (top(activity).view?.findViewById<RecyclerView>(R.id.videoFilesRecycler)?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, top(activity).view!!.findViewById<RecyclerView>(R.id.videoFilesRecycler).adapter!!.itemCount)
    }

    @Test
    fun doubleTapOpensOneFileFullScreenWithItsTimelineAndMiniMap() {
        val (activity, grid) = grid()
        players(grid).zip(listOf(60_000, 90_000)).forEach { (player, ms) -> VideoRun.prepared(player, ms) }
        val tile = views(grid.view!!.findViewById(R.id.videoFilesRecycler)).first { it is com.jalberix.wialon.presentation.support.views.videofiles.VideoFilesView }
        val now = android.os.SystemClock.uptimeMillis()
        // Actions 0 and 1 are ACTION_DOWN and ACTION_UP: two 30 ms taps starting 100 ms apart,
        // which the tile takes as a double tap.
        listOf(0L to 0, 30L to 1, 100L to 0, 130L to 1).forEach { (dt, action) ->
            tile.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + dt, action, 10f, 10f, 0))
        }
        AppRun.settle(100) { top(activity) is VideoFilesFullScreenController }
        val full = top(activity) as VideoFilesFullScreenController
        val view = full.view!!
        assertEquals("Front, Dec 16, 2025", view.findViewById<Toolbar>(R.id.toolbar).title)
        val player = view.findViewById<VideoView>(R.id.videoView)
        assertEquals("${mapconfig.ScopeHolder.getApiUrl()}video/clip1", shadowOf(player).videoURIString)

        // The full-screen player needs its own prepared media; only Front's 60 s clip is opened
        // here.
        VideoRun.prepared(player, 60_000)
        val timeline = view.findViewById<TimelineView>(R.id.timelineView)
        timeline.layout(0, 0, 1000, 100)
        // No play click precedes this wait, so playback starts on its own once prepared.
        AppRun.settle(150) { timeline.currentTimeSec >= EVENT + 2 }
        assertTrue(player.isPlaying)
        AppRun.settle(40) { marker(full) != null }
        assertEquals(8.5417, marker(full)!!.longitude, 1e-6)
        view.findViewById<View>(R.id.pauseIcon).performClick()
        assertTrue(!player.isPlaying)
        VideoRun.touch(timeline, 500f)
        // The player's position equals the timeline's whole-second offset times 1000.
        assertEquals((timeline.currentTimeSec - EVENT).toInt() * 1000, player.currentPosition)

        activity.onBackPressed()
        AppRun.settle()
        assertTrue(top(activity) is VideoFilesFragment)
        // Leaving full screen must leave the activity on SCREEN_ORIENTATION_NOSENSOR.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.requestedOrientation)
    }
}
