package mappers

import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.Position

/** The player's position as the unit marker's position. */
fun Position.domainToPosition(): Position = Position(latitude, longitude, timeMs, speed, course, altitude)

/** A track point as a unit position; null when the point has no coordinates. */
fun Point.toUnitPosition(): Position? {
    val lat = latitude ?: return null
    val lon = longitude ?: return null
    return Position(lat, lon, timeMs)
}
