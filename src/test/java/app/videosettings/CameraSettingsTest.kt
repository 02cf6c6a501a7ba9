/*
 * Drives a unit's video settings screen against a local TrackingServer. It renames one camera,
 * clicks another camera's row, adds a third camera from the chooser, then leaves the screen and
 * reads the unit's cameras back from the server. The server is only queried after the settings
 * screen has gone. So the test expects all three changes to arrive when the screen is left,
 * whatever happens while editing.
 */
package app.videosettings

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.video.VideoRun
import app.video.VideoRun.top
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.AppRun
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraSettingsTest {

    @get:Rule
    val standIn = AppRun.StandIn(VideoRun::serve)

    private val server get() = standIn.server

    @Test
    fun renamedToggledAndChosenCamerasReachTheServerOnLeaving() {
        val (activity, screen) = VideoRun.unitScreen()
        screen.view!!.findViewById<View>(R.id.settingsButton).performClick()
        AppRun.settle { top(activity) is VideoSettingsFragment }
        val settings = top(activity)
        val list = settings.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        VideoRun.layOut(list)
        assertEquals(listOf("Cam 1", "Front", "Cam 2", "Cabin"), VideoRun.texts(list))

        // Rename the first camera, flip the second one's flag.
        list.getChildAt(0).findViewById<View>(R.id.editButton).performClick()
        // The list is laid out again after the edit click, before the row's name field is looked
        // up.
        VideoRun.layOut(list)
        list.getChildAt(0).findViewById<EditText>(R.id.cameraName).setText("Road")
        list.getChildAt(1).findViewById<View>(R.id.cameraRow).performClick()

        // Camera 3 is chosen; it has no name, so its row shows the default one.
        settings.view!!.findViewById<View>(R.id.selectCamerasButton).performClick()
        AppRun.settle { top(activity) is CameraSelectFragment<*> }
        val choice = top(activity).view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The chooser lists 16 rows; row index 2 is camera 3.
        assertEquals(16, choice.adapter!!.itemCount)
        VideoRun.row(choice, 2).findViewById<View>(R.id.cameraToggle).performClick()
        activity.onBackPressed()
        AppRun.settle()
        VideoRun.layOut(list)
        assertEquals("Cam 3", list.getChildAt(2).findViewById<EditText>(R.id.cameraName).text.toString())

        activity.onBackPressed()
        // Leaving can take several frames, so this returns as soon as the settings screen is off
        // the top. The settle(40) that follows gives the saved cameras time to reach the server
        // before it is queried.
        AppRun.settle(100) { top(activity) !is VideoSettingsFragment }
        AppRun.settle(40)
        val cameras = VideoRun.call(activity, "core/search_item", """{"id":101,"flags":1}""")
            .asJsonObject["item"].asJsonObject["video"].asJsonObject["cameras"].asJsonArray.map { it.asJsonObject }
        // Expected (id, flags, name) triples. Camera 1 is renamed Road. Camera 2 keeps Cabin, with
        // flags 3 after its row was clicked. Camera 3 is added with flags 1 and an empty name, so
        // the "Cam 3" its row showed is not stored.
        assertEquals(
            listOf(Triple(1, 1, "Road"), Triple(2, 3, "Cabin"), Triple(3, 1, "")),
            cameras.map { Triple(it["id"].asInt, it["flags"].asInt, it["name"].asString) }
        )
    }
}
