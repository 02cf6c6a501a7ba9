package unitmenu2

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import model.GeoFence2
import model.Unit

/**
 * What the geofence unit list asks of its presenter: the unit menu's actions and the loading of the
 * geofence's units.
 */
interface UnitMenuActions : MvpPresenter<UnitMenuView> {
    fun openMenuItem(param: String)

    fun trackUnit(unit: Unit)

    fun copyCoordinates(coordinates: String)

    fun shareLocation(unitIds: LongArray)

    fun openMapsApp(latitude: Double?, longitude: Double?)

    fun refreshAddress(shouldRefresh: Boolean, address: GeoFence2)

    fun sendCommand(unit: Unit)

    fun searchUnits(units: Int)

    fun editUnit(unit: Unit)

    fun isReportExecuting(): Boolean

    fun reportFromMenu(units: List<Long?>)

    fun loadAddressUnits(address: GeoFence2, units: List<Unit>?)

    /** Keeps the units of one dashboard state up to date while [shouldRefresh]. */
    fun refreshStatus(shouldRefresh: Boolean, status: dashboard.UnitStatus?)
}
