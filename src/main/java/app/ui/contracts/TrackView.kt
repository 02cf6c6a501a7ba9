/*
 * Contract for unit track data. It loads tracks for a time interval with report settings and
 * several flags. It also reads track points, track length, unit events, track info and a position,
 * and it clears loaded tracks.
 */
package app.ui.contracts

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import tg.TrackPointItem

interface TrackView {
    /**
     * Loads the unit's tracks for the interval; returns an Int.
     */
    fun loadTracks(
        unit: AppUnit,
        from: Long,
        to: Long,
        settings: ReportsSettings?,
        locate: Boolean,
        skipLLS: Boolean,
        skipTheft: Boolean,
        fullTrack: Boolean,
        useReports: Boolean,
        distanceMeasureForAddressString: String,
        locateButtonPressed: Boolean
    ): Int
    /**
     * Takes only a start time with no end, and a reportsDisabled flag instead of loadTracks'
     * useReports.
     */
    fun getTracksPoints(unit: AppUnit, from: Long, distanceMeasureForAddressString: String, reportsDisabled: Boolean): List<TrackPointItem>
    fun getTrackLength(id: Long): Long
    fun getUnitEvents(): List<UnitEvent>
    fun getTracksInfo(sessionId: Long, serverId: Long, unitId: Long): TracksInfo?
    fun getPosition(unitId: Double, sessionId: Double, from: Int, to: Int): Position?
    fun clearTracks()
}
