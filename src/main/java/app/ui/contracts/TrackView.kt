package app.ui.contracts

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import tracks.TrackPoint

interface TrackView {
    /**
     * Returns an Int, and all five show flags are required. replace defaults to false, and id is a
     * caller-supplied string.
     */
    fun loadTracks(
        unit: AppUnit,
        from: Long,
        to: Long,
        settings: ReportsSettings,
        showTrips: Boolean,
        showParkings: Boolean,
        showStops: Boolean,
        showEvents: Boolean,
        showSpeedings: Boolean,
        id: String,
        replace: Boolean = false
    ): Int
    /**
     * merge defaults to false, so plain calls pass only unit, trackId and id.
     */
    fun getTrackPoints(unit: AppUnit, trackId: Long, id: String, merge: Boolean = false): List<TrackPoint>
    fun getTrackLength(trackId: Long): Long
    fun getUnitEvents(): List<UnitEvent>
    fun getTracksInfo(trackId: Long, from: Long, to: Long): TracksInfo
    fun getPosition(lat: Double, lng: Double, zoom: Int, padding: Int): Position
    fun clearTracks()
}
