/*
 * A callback with two doubles and an int; MapView2.setOnPointClickListener takes one.
 */
package app.map

interface OnMarkerSelectedListener {
    fun onMarkerSelected(
        p0: Double,
        p1: Double,
        p2: Int
    )
}
