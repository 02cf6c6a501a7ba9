package app.map

/**
 * A callback interface that notifies clients about change the position of the map's member.
 */
interface OnLocationChangeListener {

    /**
     * This will be called when member location changed.
     */
    fun onLocationChange(p0: Double, p1: Double, p2: Int)
}
