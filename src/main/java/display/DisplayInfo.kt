package display

import android.content.Context

object DisplayInfo {

    /** The screen size in pixels, as "width x height". */
    fun resolution(context: Context): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }
}
