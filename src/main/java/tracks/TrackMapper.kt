/*
 * Converts cached track points into player items one to one, keeping their order and multiplying
 * every time in seconds by 1000.
 */
package tracks

import com.jalberix.wialon.domain.entities.Position
import tg.TrackPointItem

object TrackMapper {
    /** Cached messages as the player shows them (times in ms). */
    fun map(points: List<TrackPoint>): List<TrackPointItem> = points.map { point ->
        TrackPointItem(
            point.index,
            point.time * 1000,
            point.position?.let {
                // The position carries the message time as well, so 90 s becomes 90000 ms here
                // too.
                Position(it.lat1, it.lon1, point.time * 1000, it.speed.toInt(), it.courseDegrees, it.altitude)
            },
            point.address,
            point.params,
            point.sensors
        )
    }
}
