/*
 * Presenter contract for the unit details screen. It combines Mosby's presenter lifecycle over
 * UnitDetailsView with EventSink. Its methods cover menu actions, analytics tracking, loading unit
 * data, the update subscription and saving the selected tab with its hold index.
 */
package app.unitdetails

import app.alert.EventSink
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import model.Unit

interface UnitDetailsContract : MvpPresenter<UnitDetailsView>, EventSink {

    fun editUnit(unit: Unit)

    fun trackUnitDetailsOpened()

    fun observeUnitInfoTab()

    fun refreshUnit(unitId: Long)

    fun trackTabSelected(position: Int)

    fun reportFromMenu(list: List<Long?>)

    fun trackUnit(unit: Unit)

    fun copyCoordinates(locationString: String)

    fun refreshReportState()

    fun shareLocation(loadLong: LongArray)

    fun sendCommand(unit: Unit)

    fun openMaps(lat: Double?, lng: Double?)

    fun cancelUnitUpdates()

    fun loadUnitInfo(id: Long)

    /**
     * Because isForward defaults to false, callers may pass only the position and hold index.
     */
    fun saveUnitDetailsTab(position: Int, holdIndex: Int, isForward: Boolean = false)
}
