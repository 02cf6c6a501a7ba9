/*
 * Callbacks the presenter makes on the unit details screen for tab selection, report state, unit
 * data and maps.
 */
package app.unitdetails

import app.alert.StatusView
import model.Unit

interface UnitDetailsView : StatusView {

    fun showSelection(position: Int, holdIndex: Int)

    fun setReportExecuting(executing: Boolean)

    fun showUnits(units: List<Unit>)

    fun showUnitInfo(unit: Unit)

    fun openMaps(lat: Double, lng: Double)
}
