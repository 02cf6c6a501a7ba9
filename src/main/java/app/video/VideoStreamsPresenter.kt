/*
 * Declares the presenter actions for a unit's video streams: saving stream settings by unit id,
 * and opening, closing or refreshing that unit's streams.
 */
package app.video

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import model.Unit as UnitInfoView
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

interface VideoStreamsPresenter : MvpPresenter<VideoStreamsView> {

    fun saveStreamsSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings)

    fun openUnitStreams(unitInfo: UnitInfoView)

    fun closeUnitStreams(unitInfo: UnitInfoView)

    fun refreshUnitStreams(unitInfo: UnitInfoView)
}
