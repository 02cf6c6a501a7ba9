package com.jalberix.wialon.presentation

import android.content.Intent
import android.os.Looper
import com.bluelinelabs.conductor.Controller
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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
}
