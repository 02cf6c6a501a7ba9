package app.video

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import app.alert.SubscribingPresenter
import app.events.EventObservable
import app.events.EventType
import app.root.RootController
import app.welmerix.WelmeRixFragment
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.TrackingServer

/** Drives the video screens from the root screen's video page, in the seed's day. */
object VideoRun {

    /** 2025-12-16 10:00 UTC: two hours after the seed's recorded event (08:00, cameras 1 and 2). */
    const val SEED_NOW = 1765879200L
    const val EVENT = 1765872000L

    fun serve(): TrackingServer = AppRun.serve().apply { clock = SEED_NOW }

    fun texts(view: View?): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    fun views(view: View?): List<View> = if (view == null) emptyList() else
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Row [position] of [list] as its adapter binds it. */
    fun row(list: RecyclerView, position: Int): View {
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }

    fun top(activity: MainActivity): Controller = activity.router.backstack.last().controller

    fun post(activity: MainActivity, event: EventType) {
        val presenter = AppRun.root(activity).presenter
        (SubscribingPresenter::class.java.getDeclaredField("subscriber").apply { isAccessible = true }.get(presenter) as EventObservable).post(event)
        AppRun.settle()
    }

    /** Logs in and opens the video page once its units are shown. */
    fun videoPage(): Pair<MainActivity, WelmeRixFragment> {
        val activity = AppRun.logIn()
        val root = AppRun.root(activity)
        root.openPage(RootController.PAGE_VIDEO, null)
        val page = root.childRouters.single().backstack.last().controller as WelmeRixFragment
        AppRun.settle(200) { (page.view?.findViewById<RecyclerView>(R.id.unitsRecyclerView)?.adapter?.itemCount ?: 0) > 0 }
        return activity to page
    }

    /** Opens the first unit of the video page: its video screen with the files page loaded. */
    fun unitScreen(): Pair<MainActivity, UnitSettingsController> {
        val (activity, page) = videoPage()
        row(page.view!!.findViewById(R.id.unitsRecyclerView), 0).performClick()
        AppRun.settle(200) { (top(activity) as? UnitSettingsController)?.let { filesList(it)?.adapter?.itemCount ?: 0 } ?: 0 > 0 }
        return activity to top(activity) as UnitSettingsController
    }

    fun pages(screen: Controller): List<Controller> = screen.childRouters.flatMap { it.backstack }.map { it.controller }

    fun filesList(screen: Controller): RecyclerView? =
        pages(screen).firstOrNull { it is app.videofiles.UnitVideoFilesFragment }?.view?.findViewById(R.id.filesRecycler)

    /** Lays [view] out on a phone-sized area, as the window would. */
    fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /** The player of [video] has opened its file, [durationMs] long. */
    fun prepared(video: VideoView, durationMs: Int) {
        val source = "media-$durationMs"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), ShadowMediaPlayer.MediaInfo(durationMs, 0))
        val player = MediaPlayer().apply { setDataSource(source); prepare() }
        shadowOf(video).onPreparedListener.onPrepared(player)
    }

    /** Asks the stand-in [svc] in the app's session, as the remote client would; returns the answer. */
    fun call(activity: MainActivity, svc: String, params: String): com.google.gson.JsonElement {
        val body = "svc=$svc&params=${java.net.URLEncoder.encode(params, "UTF-8")}&sid=${activity.appComponent.sessionRepository().getSessionId()}"
        val connection = java.net.URL(mapconfig.ScopeHolder.getApiUrl().trimEnd('/') + "/wialon/ajax.html").openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return com.google.gson.JsonParser.parseString(connection.inputStream.use { String(it.readBytes()) })
    }

    fun touch(view: View, x: Float) {
        val now = android.os.SystemClock.uptimeMillis()
        listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP).forEach {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, it, x, 5f, 0))
        }
    }
}
