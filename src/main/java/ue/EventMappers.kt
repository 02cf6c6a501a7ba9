package ue

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent

private const val DAY = 86400L

fun Point.toPoint(): com.jalberix.wialon.domain.entities.Point =
    com.jalberix.wialon.domain.entities.Point(timeMs, y, x)

/**
 * The domain event of a server event. [timeout] is the user's time-zone offset in seconds: the
 * event's day ([UnitEvent.currentDay]) and how many days ago it was ([UnitEvent.offsetFromNow])
 * are counted in the user's zone. [speedLimit] is the limit a fixed speeding was found with.
 */
fun Event.toUnitEvent(timeout: Long, speedLimit: Int = 0): UnitEvent {
    val start = from?.toPoint()
    val track = track.orEmpty().mapNotNull { p ->
        if (p.y != null && p.x != null) Position(p.y, p.x, p.timeMs) else null
    }
    val day = start?.let { Math.floorDiv(it.timeMs / 1000 + timeout, DAY) }
    val today = Math.floorDiv(System.currentTimeMillis() / 1000 + timeout, DAY)
    return UnitEvent(
        type = type,
        from = start,
        to = to?.toPoint(),
        track = track,
        latDiff = if (track.isEmpty()) null else track.maxOf { it.latitude } - track.minOf { it.latitude },
        lonDiff = if (track.isEmpty()) null else track.maxOf { it.longitude } - track.minOf { it.longitude },
        sensorId = sensorId,
        triggerType = triggerType,
        text = text,
        value = value?.toString(),
        currentDay = day,
        offsetFromNow = day?.let { today - it },
        timeDiff = timeDiff ?: 0L,
        speedLimit = this.speedLimit ?: speedLimit
    )
}
