package gf

import com.jalberix.wialon.data.model.item.Position as PositionData
import com.jalberix.wialon.domain.entities.Position

/**
 * A message's position from the server to the domain position.
 */
object PositionMapper {

    fun toPosition(position: PositionData): Position = Position(
        latitude = position.latitude,
        longitude = position.longitude,
        timeMs = position.time * 1000,
        speed = position.speed,
        course = position.course,
        altitude = position.altitude
    )
}
