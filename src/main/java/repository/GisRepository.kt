/*
 * Turns a latitude and longitude into an address text, or null.
 */
package repository

interface GisRepository {
    fun reverseGeocode(latitude: Double, longitude: Double): String?
}
