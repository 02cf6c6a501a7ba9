/*
 * Checks the video page's unit list against a local TrackingServer. It covers which units are
 * listed, how the search box filters them, and how a camera added on the server appears after a
 * connectivity-restored event. It also checks that tapping a row opens that unit's settings
 * screen. Filtering and reloading finish asynchronously, so each step settles the main looper
 * before asserting.
 */
package app.welmerix

import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.events.EventType
import app.video.UnitSettingsController
import app.video.VideoRun
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.AppRun
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoUnitsTest {

    @get:Rule
    val standIn = AppRun.StandIn(VideoRun::serve)

    private val server get() = standIn.server

    @Test
    fun listsTheUnitsWithCamerasSearchesReloadsAndOpensOne() {
        val (activity, page) = VideoRun.videoPage()
        val list = page.view!!.findViewById<RecyclerView>(R.id.unitsRecyclerView)
        // Truck 1 has two enabled cameras; Van 2 has none, so it is not a video unit.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf("Truck 1", "2"), VideoRun.texts(VideoRun.row(list, 0)))

        val search = VideoRun.views(page.view).filterIsInstance<EditText>().single()
        search.setText("van")
        AppRun.settle()
        assertEquals(0, list.adapter!!.itemCount)
        // Upper-case "TRUCK" still finds Truck 1, so the filter ignores case. "van" matched
        // nothing only because Van 2 is not listed yet.
        search.setText("TRUCK")
        AppRun.settle()
        assertEquals(1, list.adapter!!.itemCount)
        // The search is cleared before the reload so that both units can count toward the expected
        // two rows.
        search.setText("")

        // Van 2 gets a camera on the server; the list follows when the connection is back.
        VideoRun.call(activity, "video/update_settings", """{"itemId":102,"cameras":[{"id":1,"flags":1,"name":"Rear"}]}""")
        VideoRun.post(activity, EventType.CONNECTIVITY_RESTORED)
        // This waits up to 200 rounds. settle never fails on its own, so a list that did not grow
        // is reported by the assertion below.
        AppRun.settle(200) { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Truck 1", "Van 2"), (0..1).map { VideoRun.texts(VideoRun.row(list, it)).first() })

        VideoRun.row(list, 0).performClick()
        AppRun.settle(100) { VideoRun.top(activity) is UnitSettingsController }
        val screen = VideoRun.top(activity) as UnitSettingsController
        assertEquals("Truck 1", screen.view!!.findViewById<Toolbar>(R.id.toolbar).title)
    }
}
