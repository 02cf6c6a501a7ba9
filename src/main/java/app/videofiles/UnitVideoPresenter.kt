package app.videofiles

import go.c_2

/**
 * Presenter for UnitVideoView that loads a unit's video by id.
 */
interface UnitVideoPresenter : c_2<UnitVideoView> {

    fun loadUnitVideo(unitId: Long)
}
