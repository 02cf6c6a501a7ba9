/*
 * Declares what the units screen's presenter offers to its view: attach, detach and destroy hooks,
 * loading and refreshing units, selection, filter and search changes, location updates, a reports
 * permission check and unit deletion.
 */
package app.monitoring2

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import model.Unit as UnitModel

interface UnitsPresenter: MvpPresenter<UnitsView> {

    fun attach()

    fun detach()

    fun refreshUnits()

    fun loadUnits(isSync: Boolean = true)
    fun reload()

    fun onUnitSelected(unit: UnitModel)

    fun onUnitMenuOpened(unit: UnitModel)

    fun onUnitEdit(unit: UnitModel)

    fun onDestroy()

    fun onInitialLoadDone()

    fun setSelectedIds(ids: List<Long?>)
    fun clearSelection()
    fun selectUnits(unitIds: LongArray)

    fun onFilterChanged(filterCode: String?)
    fun onSearchQueryChanged(filter: String)

    fun onLocationChanged(lat: Double?, lon: Double?)

    fun isReportsAllowed() : Boolean

    fun deleteUnit(unitId: Long)

}
