/*
 * A map area given by its south-west and north-east corners.
 */
package app.map.markers

data class GeoRect(val southWest: GeoPoint, val northEast: GeoPoint)
