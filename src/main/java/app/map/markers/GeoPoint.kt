/*
 * A latitude and longitude pair, with lat and lon as short getters.
 */
package app.map.markers

data class GeoPoint(val latitude: Double, val longitude: Double) {
    fun lat(): Double = latitude
    fun lon(): Double = longitude
}
