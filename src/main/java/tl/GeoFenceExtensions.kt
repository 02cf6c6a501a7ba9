package tl

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes

fun View.show() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/** A count as the lists show it: up to 999 as is, then "999+". */
fun formatCount(count: Int): String = if (count > 999) "999+" else count.toString()

fun getDimensionPx(context: Context, @DimenRes res: Int): Int = context.resources.getDimensionPixelSize(res)
