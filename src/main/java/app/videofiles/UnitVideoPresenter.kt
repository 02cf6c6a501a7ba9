/*
 * Declares a presenter that loads a unit's video by unit id.
 */
package app.videofiles

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface UnitVideoPresenter : MvpPresenter<UnitVideoView> {

    fun loadUnitVideo(unitId: Long)
}
