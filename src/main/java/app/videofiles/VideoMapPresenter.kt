/*
 * Takes the current unit from the UnitProvider, converts it to unit info, and sets its position
 * from the files use case for the given unit id. The attached view is shown the unit only when
 * that position is non-null.
 */
package app.videofiles

import app.events.EventSubscriber
import app.background.UnitProvider
import app.mappers.toUnitInfo
import model.Unit
import app.alert.SubscribingPresenter
import app.data.AppDataStore
import app.usecases.GetPositionForFilesUseCase

class VideoMapPresenter(
    private var getVideoUnitForMap: UnitProvider,
    private val sessionLocal: AppDataStore,
    private val getPositionForFiles: GetPositionForFilesUseCase,
    private val subscriber: EventSubscriber,
) : SubscribingPresenter<UnitVideoView>(subscriber), UnitVideoPresenter {

    private fun bindUnit(
        unit: Unit,
        view: UnitVideoView,
    ) {
        view.showUnit(unit)
    }

    override fun loadUnitVideo(unitId: Long) {
        // If there is no current unit, unit is null and nothing is shown.
        val unit = getVideoUnitForMap.getCurrentUnit()?.toUnitInfo(null)
        unit?.position = getPositionForFiles.execute(unitId)
        if (unit?.position != null) {
            ifViewAttached { bindUnit(unit, it) }
        }
    }
}
