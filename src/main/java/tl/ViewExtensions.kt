package tl

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

/** Hides the view but keeps its place in the layout. */
fun View.hide() {
    visibility = View.INVISIBLE
}

fun setVisibleOrGone(visible: Boolean, view: View) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

/** The dimension in whole pixels. */
fun Context.dimenPx(@DimenRes res: Int): Int = resources.getDimensionPixelSize(res)
