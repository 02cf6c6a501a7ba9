package mapcamera

/**
 * Engine-neutral camera state: target, zoom level and bearing in degrees.
 */
class CameraPosition2 {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var zoom: Float = 0f
    var bearing: Float = 0f
}
