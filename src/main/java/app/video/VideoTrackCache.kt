package app.video

import com.jalberix.wialon.domain.entities.Position
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The track last loaded for the video screens, so the map beside a playing clip can show where
 * the unit was at the playback time.
 */
@Singleton
class VideoTrackCache @Inject constructor() {

    private var positions: List<Position> = emptyList()

    fun setTrack(track: List<Position>) {
        positions = track.sortedBy { it.timeMs }
    }

    /**
     * The last position at or before [timeSec] (epoch seconds); before the first message, the
     * first one. Null while no track is loaded.
     */
    fun positionAt(timeSec: Long): Position? {
        if (positions.isEmpty()) return null
        val timeMs = timeSec * 1000
        return positions.lastOrNull { it.timeMs <= timeMs } ?: positions.first()
    }
}
