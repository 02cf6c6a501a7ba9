/*
 * Shortcuts for switching a view between visible and gone, and for converting dp to whole pixels.
 */
package app.ui.common

import android.content.res.Resources
import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun setVisible(visible: Boolean, view: View) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

/** This many dp in pixels. */
val Float.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
