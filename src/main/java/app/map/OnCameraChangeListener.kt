package app.map

/**
 * A callback interface that notifies clients about change the position of the camera.
 */
interface OnCameraChangeListener {

    /**
     * This will be called when map's camera has changed.
     */
    fun onCameraChanged(p0: Double, p1: Double, p2: Float, p3: Float)
}
