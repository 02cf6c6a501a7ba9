package app.map

/**
 * Base map layers the user can pick, keyed by the layer ids stored in the settings (1..4 are
 * the Google map types). JALBERIX_RENDER is the server's render overlay, not a base layer.
 */
enum class MapLayer(private val layerId: Int) {
    GOOGLE_MAPS(1),
    GOOGLE_MAPS_SATELLITE(2),
    GOOGLE_MAPS_TERRAIN(3),
    GOOGLE_MAPS_HYBRID(4),
    JALBERIX_MAPS(11),
    OSM(12),
    YANDEX(13),
    JALBERIX_RENDER(14);

    fun id(): Int = layerId
}
