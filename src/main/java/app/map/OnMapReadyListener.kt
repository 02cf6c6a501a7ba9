package app.map

/**
 * Set and read back through MapView2's ready-listener accessors.
 */
interface OnMapReadyListener {
    /**
     * This will be called when map has been loaded and ready to start working with it.
     */
    fun onMapReady()
}
