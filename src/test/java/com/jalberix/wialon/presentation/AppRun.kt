package com.jalberix.wialon.presentation

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.root.RootController
import com.bluelinelabs.conductor.Controller
import java.io.File
import java.time.Duration
import mapconfig.ScopeHolder
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.TrackingServer

/** Starts MainActivity as Android would, and waits for what it does in the background. */
object AppRun {

    fun start(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }

    /**
     * Lets the use cases' background work finish and its results reach the main thread; each round
     * lets a frame pass, so Compose redraws what changed.
     */
    fun settle(times: Int = 40, condition: () -> Boolean = { false }) {
        repeat(times) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return
            Thread.sleep(25)
        }
    }

    /** Waits (up to 10 s) until the main router shows a [T]. */
    inline fun <reified T : Controller> waitFor(activity: MainActivity): Controller {
        settle(400) { activity.router.backstack.lastOrNull()?.controller is T }
        return activity.router.backstack.last().controller
    }

    /** Starts the tracking-server stand-in from its seed and points the app's API address at it. */
    fun serve(): TrackingServer =
        TrackingServer(File("stubs/standin/seed.json").readText()).also { ScopeHolder.setServerUrl(it.start()) }

    /** The stand-in around each test: started by [start] before it, stopped after it. */
    class StandIn(private val start: () -> TrackingServer = ::serve) : ExternalResource() {
        lateinit var server: TrackingServer

        override fun before() {
            server = start()
        }

        override fun after() {
            server.stop()
        }
    }

    /**
     * Starts the app, logs in by the deep link with the seed's auth hash and keeps the units chosen
     * ("Done"): returns the activity showing the root screen.
     */
    fun logIn(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }
        val activity = controller.get()
        settle()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("wialon://auth?authHash=demo-hash")))
        settle(400) { activity.router.backstack.last().controller is loginscreen.LoginScreenController }
        ComposeNodes.click(activity.window.decorView, "Done")
        settle(400) { activity.router.getControllerWithTag("RootController")?.view != null }
        settle()
        return activity
    }

    /** The activity that [logIn] started, to drive its lifecycle (pause/resume, new intents). */
    lateinit var started: ActivityController<MainActivity>

    fun root(activity: MainActivity): RootController = activity.router.getControllerWithTag("RootController") as RootController
}
