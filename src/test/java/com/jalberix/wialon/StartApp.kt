package com.jalberix.wialon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.jalberix.wialon.presentation.ComposeNodes
import com.jalberix.wialon.presentation.MainActivity
import java.io.File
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
 * Robolectric, against the tracking-server stand-in on a loopback port; prints what it shows and
 * writes target/start/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = TrackingServer(File("stubs/standin/seed.json").readText())
        ScopeHolder.setServerUrl(server.start())
        println("start: tracking server stand-in at ${ScopeHolder.getApiUrl()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("start: screens ${activity.router.backstack.map { it.controller.javaClass.simpleName }}")
        println("start: banner router ${activity.LCERouter.backstack.map { it.controller.javaClass.simpleName }}")
        println("start: on screen ${ComposeNodes.texts(activity.window.decorView)}")
        val file = File("target/start/screen.png").apply { parentFile.mkdirs() }
        file.outputStream().use { snapshot(activity.window.decorView).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: screenshot ${file.absolutePath}")
        server.stop()
    }

    private fun snapshot(view: View): Bitmap =
        Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { view.draw(Canvas(it)) }
}
