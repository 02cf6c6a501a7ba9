/*
 * Small view helpers: dp-to-pixel conversion, visibility shortcuts and the status bar's icon tone
 * through the window's insets controller.
 */
package app.views

import android.content.res.Resources
import android.view.View
import android.view.Window
import androidx.core.view.WindowCompat

/**
 * Uses the system density and rounds half up: 10 dp at density 2.625 gives 26.75, then 26.
 */
fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * True when the status bar draws dark icons (over a light background).
 */
fun Window.isLightStatusBar(): Boolean =
    WindowCompat.getInsetsController(this, decorView).isAppearanceLightStatusBars

fun Window.setLightStatusBar(light: Boolean) {
    WindowCompat.getInsetsController(this, decorView).isAppearanceLightStatusBars = light
}
