package app.video

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position

/**
 * The tracking server's video calls that are not about recorded files (those are
 * app.ui.contracts.VideoFilesView2). Times are epoch seconds.
 */
interface VideoRepository {

    /** The session's units that have cameras, each with its camera settings. */
    fun getVideoUnits(): List<AppUnit>

    /**
     * Asks the unit's device for its recorded timeline of [channel] between [from] and [to]. The
     * answer comes later: the unit's fenbeFen is updated and VIDEO_TIMELINE_UPDATED is posted.
     */
    fun requestPlaybackTimeline(unitId: Long, from: Long, to: Long, channel: Int)

    /** Writes the unit's cameras as (id, flags, name). */
    fun updateVideoSettings(unitId: Long, cameras: List<Triple<Int, Int, String>>)

    /** The positions of the unit's messages between [from] and [to], oldest first. */
    fun getUnitLocations(unitId: Long, from: Long, to: Long): List<Position>

    /** The unit's last known position; [refresh] asks the server again instead of the session. */
    fun getUnitLocation(unitId: Long, refresh: Boolean): Position?
}
