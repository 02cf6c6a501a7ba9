/*
 * Plays a recorded interval end to end. On a unit's playback tab it picks a camera and a start
 * time through their own dialog screens, then opens the player and checks the address it loads. It
 * then marks a cut, saves it as a clip named Incident, and lists the files on the local
 * TrackingServer to find that clip.
 */
package fenbefen

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.TimePicker
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import app.video.VideoRun
import app.video.VideoRun.EVENT
import app.video.VideoRun.pages
import app.video.VideoRun.top
import app.video.VideoRun.views
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import videosave.SaveVideoController

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    @get:Rule
    val standIn = AppRun.StandIn(VideoRun::serve)

    private val server get() = standIn.server

    @Test
    fun pickedIntervalAndCameraPlayTheRecordedTimelineAndSaveAClip() {
        val (activity, screen) = VideoRun.unitScreen()
        // Page 1 of the pager is the playback timeline; setting it and settling lets the pager
        // create that page.
        screen.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        AppRun.settle()
        val page = pages(screen).first { it is PlaybackTimelineFragment }
        // The pickers are screens of their own: the page's view is made again after each.
        fun view() = page.view!!

        view().findViewById<View>(R.id.cameraSelector).performClick()
        AppRun.settle { top(activity) is CameraSelectDialogFragment<*> }
        // The camera's radio button is found by its text, and the video address below carries 2
        // for the chosen Cabin.
        views(top(activity).view).filterIsInstance<RadioButton>().first { it.text == "Cabin" }.isChecked = true
        top(activity).view!!.findViewById<View>(R.id.confirmButton).performClick()
        AppRun.settle()

        view().findViewById<View>(R.id.startText).performClick()
        AppRun.settle { top(activity) is DateTimePickerDialogFragment<*> }
        // Sets 08:00 on the picker's widget before confirming.
        top(activity).view!!.findViewById<TimePicker>(R.id.timePicker).apply { hour = 8; minute = 0 }
        top(activity).view!!.findViewById<View>(R.id.confirmButton).performClick()
        AppRun.settle()

        view().findViewById<View>(R.id.showButton).performClick()
        AppRun.settle(200) { top(activity) is VideoPlaybackFragment }
        val player = top(activity) as VideoPlaybackFragment
        assertTrue(player.view!!.findViewById<Toolbar>(R.id.toolbar).title.startsWith("Cabin, "))
        val video = player.view!!.findViewById<VideoView>(R.id.videoView)
        player.view!!.findViewById<View>(R.id.playIcon).performClick()
        // The video address is set only once the play tap has been handled, so this waits until
        // the video view has one.
        AppRun.settle(100) { shadowOf(video).videoURIString != null }
        // The expected address is the API base, then unit 101, channel 2 and EVENT.
        assertEquals("${mapconfig.ScopeHolder.getApiUrl()}video/101/2/$EVENT", shadowOf(video).videoURIString)
        // Reports the video as prepared with a length of 3,600,000 ms, giving the player a
        // timeline to cut.
        VideoRun.prepared(video, 3_600_000)
        AppRun.settle(80)

        player.view!!.findViewById<View>(R.id.cutIcon).performClick()
        player.view!!.findViewById<View>(R.id.saveIcon).performClick()
        AppRun.settle { top(activity) is SaveVideoController }
        top(activity).view!!.findViewById<EditText>(R.id.nameInput).setText("Incident")
        top(activity).view!!.findViewById<View>(R.id.confirmButton).performClick()
        AppRun.settle(100)
        // Lists channel "2" from EVENT to EVENT + 7200 for unit 101, so the clip must lie within
        // that range.
        val files = VideoRun.call(activity, "video/list_files", """{"itemId":101,"from":$EVENT,"to":${EVENT + 7200},"channel":"2"}""")
            .asJsonObject["files"].asJsonArray.map { it.asJsonObject }
        val clip = files.single { it["name"].asString == "Incident" }
        // single fails if no file, or more than one, is named Incident; the saved clip is expected
        // to have a duration of 60.
        assertEquals(60, clip["duration"].asInt)
    }
}
