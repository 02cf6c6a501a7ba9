/*
 * Small View helpers that switch visibility between VISIBLE and GONE and wrap click listeners.
 */
package app.support

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.hide() {
    // Sets GONE, the same as gone().
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.setClickListener(onClick: () -> Unit) {
    setOnClickListener { onClick() }
}

fun setVisibility(visible: Boolean, view: View) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}
