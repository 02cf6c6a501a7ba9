/*
 * Runs the app end to end for a person to watch, not to check. It starts a TrackingServer from the
 * seed file, starts MainActivity, logs in through the Compose form with the seed's first user,
 * confirms the unit choice and saves a screenshot. Each step prints the controllers on both
 * routers and the texts on screen. There are no assertions. A step that never reaches its screen
 * shows up in the output, or as a NoSuchElementException from the next lookup by text, because
 * settle gives up silently.
 */
package com.jalberix.wialon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import app.root.RootController
import com.google.gson.JsonParser
import com.jalberix.wialon.presentation.AppRun
import com.jalberix.wialon.presentation.ComposeNodes
import com.jalberix.wialon.presentation.MainActivity
import java.io.File
import loginmodeview.LoginModeController
import loginscreen.LoginScreenController
import mapconfig.ScopeHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.TrackingServer

/**
 * README's start command (`mvn test -Dtest=StartApp`): starts the app as Android would, under
 * Robolectric, against the tracking-server stand-in on a loopback port; logs in with the data
 * file's user, printing each step and what it shows, and writes target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = TrackingServer(File("stubs/standin/seed.json").readText())
        // The server address is set before the activity is built, so whatever the app requests at
        // startup goes to this server.
        ScopeHolder.setServerUrl(server.start())
        println("start: tracking server stand-in at ${ScopeHolder.getApiUrl()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The map source: the server's own tiles (11), drawn by the VTM engine from the stand-in's address.
        activity.getSharedPreferences("session", 0).edit().putInt("map_type", 11).apply()
        // Runs everything queued on the main looper, so startup work has settled before the back
        // stacks are printed.
        shadowOf(Looper.getMainLooper()).idle()
        println("start: screens ${activity.router.backstack.map { it.controller.javaClass.simpleName }}")
        println("start: banner router ${activity.LCERouter.backstack.map { it.controller.javaClass.simpleName }}")
        println("start: on screen ${ComposeNodes.texts(activity.window.decorView)}")
        // The credentials come from the same seed file the server was started with: "nm" and
        // "password" of the first user.
        val user = JsonParser.parseString(File("stubs/standin/seed.json").readText()).asJsonObject
            .getAsJsonArray("users")[0].asJsonObject
        ComposeNodes.click(activity.window.decorView, "Add account")
        settle(activity) { it is LoginModeController }
        println("start: add account -> ${top(activity)}, on screen ${ComposeNodes.texts(activity.window.decorView)}")
        ComposeNodes.type(activity.window.decorView, "user_name", user.get("nm").asString)
        ComposeNodes.type(activity.window.decorView, "password", user.get("password").asString)
        // Lets the typed values reach the form before "Log in" is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        ComposeNodes.click(activity.window.decorView, "Log in")
        println("start: log in as ${user.get("nm").asString} / ${user.get("password").asString}")
        settle(activity) { it is LoginScreenController }
        // "Van 2" appearing shows that the unit list has loaded; this waits up to 80 rounds.
        AppRun.settle(80) { "Van 2" in ComposeNodes.texts(activity.window.decorView) }
        println("start: logged in (session ${activity.appComponent.sessionRepository().getSessionId()}) -> ${top(activity)}")
        println("start: on screen ${ComposeNodes.texts(activity.window.decorView)}")
        ComposeNodes.click(activity.window.decorView, "Done")
        settle(activity) { it is RootController }
        println("start: units chosen -> ${top(activity)}")
        println("start: on screen ${ComposeNodes.texts(activity.window.decorView)}")
        val file = File("target/start/screen.png").apply { parentFile.mkdirs() }
        // snapshot draws the whole decor view, and the bitmap is written as a PNG at quality 100.
        file.outputStream().use { snapshot(activity.window.decorView).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screenshot ${file.absolutePath}")
        server.stop()
    }

    private fun top(activity: MainActivity) = activity.router.backstack.last().controller.javaClass.simpleName

    /**
     * Checks the top controller of the main router for up to 400 rounds (about 16 ms of looper
     * time plus a 25 ms sleep each), returning as soon as until holds.
     */
    private fun settle(activity: MainActivity, until: (Any) -> Boolean) = AppRun.settle(400) {
        until(activity.router.backstack.last().controller)
    }

    /**
     * Width and height are raised to at least 1, because createBitmap rejects a zero size, as a
     * view that was never laid out would give.
     */
    private fun snapshot(view: View): Bitmap =
        Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { view.draw(Canvas(it)) }
}
