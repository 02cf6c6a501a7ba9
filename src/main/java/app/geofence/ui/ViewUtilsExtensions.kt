package app.geofence.ui

import utils.ViewUtils

/** A count as the geofence lists show it (see [tl.formatCount]). */
fun ViewUtils.formatCount(count: Int): String = tl.formatCount(count)
