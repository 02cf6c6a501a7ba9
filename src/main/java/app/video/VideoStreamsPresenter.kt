package app.video

import app.geofences.GeoFencesController
import app.units.UnitInfoView
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

/**
 * Handles video streams per unit for a VideoStreamsView.
 */
interface VideoStreamsPresenter : GeoFencesController<VideoStreamsView> {

    /**
     * Settings are stored against the given unitId.
     */
    fun saveStreamsSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings)

    fun openUnitStreams(unitInfo: UnitInfoView)

    fun closeUnitStreams(unitInfo: UnitInfoView)

    fun refreshUnitStreams(unitInfo: UnitInfoView)
}
