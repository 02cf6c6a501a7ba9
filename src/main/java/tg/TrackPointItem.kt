package tg

import com.jalberix.wialon.domain.entities.Position

/**
 * One message of a track as the player shows it: its index in the track, time (ms), position,
 * address, raw parameters and sensor values (sensor id to name and formatted value).
 */
data class TrackPointItem(
    val index: Long,
    val time: Long,
    val position: Position?,
    val address: String?,
    val params: Map<String, String>,
    val sensors: Map<Long, Pair<String, String>>
)
