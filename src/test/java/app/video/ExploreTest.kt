package app.video

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.root.RootController
import appstate.AppState
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.TrackingServer

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    private lateinit var server: TrackingServer
    @Before fun s() { server = AppRun.serve().apply { clock = 1765879200L } }
    @After fun e() { server.stop() }

    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
    private fun allViews(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())
    private fun stack(a: MainActivity) = a.router.backstack.map { it.controller.javaClass.simpleName }

    @Test fun explore() {
        val a = AppRun.logIn()
        val root = AppRun.root(a)
        root.openPage(RootController.PAGE_VIDEO, null)
        AppRun.settle(80)
        val page = root.childRouters.single().backstack.last().controller
        println("PAGE " + page + " texts=" + texts(page.view))
        val rv = page.view!!.findViewById<RecyclerView>(R.id.unitsRecyclerView)
        println("ROWS " + rv.adapter?.itemCount)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.getChildAt(0)?.performClick()
        AppRun.settle(80)
        println("STACK " + stack(a))
        val top = a.router.backstack.last().controller
        println("TOP texts=" + texts(top.view))
        fun dump() { for (r in a.router.backstack.last().controller.childRouters) for (t in r.backstack) println("CHILD " + t.controller + " texts=" + texts(t.controller.view)) }
        dump()
        val files = a.router.backstack.last().controller.childRouters.flatMap { it.backstack }.map { it.controller }.first { it is app.videofiles.UnitVideoFilesFragment }
        val frv = files.view!!.findViewById<RecyclerView>(R.id.filesRecycler)
        println("FILES " + frv.adapter?.itemCount)
        frv.measure(0, 0); frv.layout(0, 0, 1000, 2000)
        frv.getChildAt(0)?.performClick()
        AppRun.settle(80)
        println("STACK " + stack(a))
        val grid = a.router.backstack.last().controller
        println("GRID texts=" + texts(grid.view))
        val grv = grid.view!!.findViewById<RecyclerView>(R.id.videoFilesRecycler)
        grv.measure(0, 0); grv.layout(0, 0, 1000, 2000)
        println("TILES " + grv.adapter?.itemCount + " children " + grv.childCount)
        for (i in 0 until grv.childCount) {
            val tile = grv.getChildAt(i)
            val vv = allViews(tile).filterIsInstance<android.widget.VideoView>().first()
            val sh = org.robolectric.Shadows.shadowOf(vv)
            println("TILE $i uri=" + sh.videoURIString + " texts=" + texts(tile))
            val mp = android.media.MediaPlayer()
            val src = "clip$i"
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(src), org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000 + 30000 * i, 0))
            mp.setDataSource(src); mp.prepare()
            sh.onPreparedListener.onPrepared(mp)
        }
        AppRun.settle(40)
        val tl = grid.view!!.findViewById<fenbefen.TimelineView>(R.id.timelineView)
        println("TIMELINE time=" + tl.currentTimeSec + " progress=" + tl.currentProgress)
        grid.view!!.findViewById<View>(R.id.playIcon).performClick()
        AppRun.settle(200)
        println("AFTER PLAY time=" + tl.currentTimeSec)
        grid.view!!.findViewById<View>(R.id.pauseIcon).performClick()
        println("MAP " + grid.childRouters.flatMap { it.backstack }.map { it.controller })
        if (grv.childCount > 0) {
            val t0 = allViews(grv.getChildAt(0)).first { it is com.jalberix.wialon.presentation.support.views.videofiles.VideoFilesView }
            val now = android.os.SystemClock.uptimeMillis()
            for ((dt, act) in listOf(0L to 0, 30L to 1, 100L to 0, 130L to 1)) t0.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + dt, act, 10f, 10f, 0))
            AppRun.settle(60)
            val fs = a.router.backstack.last().controller
            println("FULL " + stack(a) + " texts=" + texts(fs.view))
            a.onBackPressed(); AppRun.settle(60)
            println("BACK " + stack(a))
        }
        grid.view!!.findViewById<View>(R.id.streamSettingsButton).performClick()
        AppRun.settle(40)
        println("STACK " + stack(a) + " texts=" + texts(a.router.backstack.last().controller.view))
    }
}
