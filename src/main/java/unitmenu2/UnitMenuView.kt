package unitmenu2

import app.alert.StatusView
import model.Unit

/**
 * The list of units inside one geofence.
 */
interface UnitMenuView : StatusView {
    fun setUnits(units: List<Unit>)

    fun setUnitsCount(count: Int)

    fun setEmptyVisible(visible: Boolean)

    fun hideProgress()

    /**
     * Opens an outside maps app at the point.
     */
    fun openMaps(latitude: Double, longitude: Double)
}
