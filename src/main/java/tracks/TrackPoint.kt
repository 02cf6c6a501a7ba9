package tracks

import com.jalberix.wialon.data.model.PositionData

/**
 * A cached track message: its index in the track, unit, time (s), position, address, parameters
 * and sensor texts (id to name and value).
 */
data class TrackPoint(
    val index: Long,
    val unitId: Long,
    val time: Long,
    val position: PositionData?,
    val address: String?,
    val params: Map<String, String>,
    val sensors: Map<Long, Pair<String, String>>
)
