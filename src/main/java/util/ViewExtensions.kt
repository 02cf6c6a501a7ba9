/*
 * Small helpers that resolve a color resource and switch View visibility.
 */
package util

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun getColorCompat(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

/**
 * Uses GONE, not INVISIBLE, so the view also gives up its layout space.
 */
fun hide(view: View) {
    view.visibility = View.GONE
}

fun show(view: View) {
    view.visibility = View.VISIBLE
}

/**
 * With no views passed, nothing changes.
 */
fun setViewsVisible(visible: Boolean, vararg views: View) {
    for (view in views) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
