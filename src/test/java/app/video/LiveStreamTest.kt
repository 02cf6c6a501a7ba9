/*
 * Checks a unit's live camera page against a local TrackingServer built from the seed file, with
 * one camera's name blanked. The test opens the first unit through VideoRun and switches the pager
 * to the live page. It then waits on AppRun.settle until both players have a URI before asserting
 * stream URLs and tile labels. Next it hides a camera through the stream settings dialog and
 * checks both the tiles and what StreamSettingsStore keeps for unit 101. Finally it opens one
 * stream full screen and fires a player error to reach the error dialog.
 */
package app.video

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.streams.StreamSettingsController
import app.video.VideoRun.top
import app.video.VideoRun.views
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.AppRun
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.TrackingServer
import streaming.StreamingController
import streaming.StreamingDialogController

@RunWith(RobolectricTestRunner::class)
class LiveStreamTest {

    /** The seed with its cabin camera (2) unnamed. */
    @get:Rule
    val standIn = AppRun.StandIn {
        // Replacing the quoted name with an empty string leaves camera 2 unnamed. The clock is
        // pinned to SEED_NOW, and whatever start() returns goes to ScopeHolder.setServerUrl before
        // any screen opens.
        TrackingServer(File("stubs/standin/seed.json").readText().replace("\"Cabin\"", "\"\"")).apply { clock = VideoRun.SEED_NOW }
            .also { mapconfig.ScopeHolder.setServerUrl(it.start()) }
    }

    private val server get() = standIn.server

    @Test
    fun unitsCamerasStreamLiveChosenPerUnitAndOneOnTheWholeScreen() {
        val (activity, screen) = VideoRun.unitScreen()
        // Pager index 2 is selected before the lookup below; first {} throws
        // NoSuchElementException if no LiveStreamController is among the child routers'
        // controllers.
        screen.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 2
        val page = VideoRun.pages(screen).first { it is LiveStreamController }
        // A lambda rather than a value: each call looks the recycler up again and lays it out at
        // 1080×1920. This way tiles are re-measured and re-bound after every change, such as
        // hiding a camera.
        val tiles = { page.view!!.findViewById<RecyclerView>(R.id.streamsRecycler).also { VideoRun.layOut(it) } }
        fun players() = views(tiles()).filterIsInstance<VideoView>()
        // Both conditions matter: tiles can exist before their players have been given a URI.
        AppRun.settle(100) { players().size == 2 && players().all { shadowOf(it).videoURIString != null } }
        val url = mapconfig.ScopeHolder.getApiUrl()
        // Auto-play is on by default: every camera's live stream is asked for and played.
        assertEquals(listOf("${url}video/101/1/0", "${url}video/101/2/0"), players().map { shadowOf(it).videoURIString })
        assertEquals(listOf("Front", "Cam 2"), VideoRun.texts(tiles()))

        // The cameras shown are kept for the unit on the device; the unnamed one is offered as "Cam 2".
        views(tiles()).filterIsInstance<com.jalberix.wialon.presentation.support.views.videofiles.VideoFilesView>().first().performLongClick()
        AppRun.settle { top(activity) is StreamSettingsController }
        views(top(activity).view).filterIsInstance<CheckBox>().first { it.text == "Cam 2" }.isChecked = false
        top(activity).view!!.findViewById<View>(R.id.confirmButton).performClick()
        AppRun.settle()
        assertEquals(listOf("Front"), VideoRun.texts(tiles()))
        // Reads the store directly, so the check covers what is persisted rather than what the
        // screen shows.
        val stored = app.data.StreamSettingsStore(activity.applicationContext).getUnitStreams(101)
        assertEquals(listOf(1), stored.camerasList.filter { it.isVisible }.map { it.id })

        // One stream on the whole screen; a stream that cannot be played says so.
        views(tiles()).filterIsInstance<com.jalberix.wialon.presentation.support.views.videofiles.VideoFilesView>().first().performClick()
        AppRun.settle(100) { top(activity) is StreamingController }
        val full = top(activity)
        assertEquals("Front", full.view!!.findViewById<TextView>(R.id.title).text)
        val player = full.view!!.findViewById<VideoView>(R.id.videoView)
        assertEquals("${url}video/101/1/0", shadowOf(player).videoURIString)
        // Reports an error as MediaPlayer would with MEDIA_ERROR_UNKNOWN (1), without a player
        // instance.
        shadowOf(player).onErrorListener.onError(null, 1, 0)
        AppRun.settle()
        assertEquals("Live stream is not available", VideoRun.texts((top(activity) as StreamingDialogController).view).first())
    }
}
