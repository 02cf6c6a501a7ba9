/*
 * Declares the calls a presenter makes on the units screen: loaded units with a promo flag, new
 * coordinates, and the refresh, empty and content states.
 */
package app.monitoring2

import app.alert.StatusView
import model.Unit as UnitModel

interface UnitsView : StatusView {
    fun onUnitsLoaded(units: List<UnitModel>, showPromo: Boolean = false)

    fun onCoordinatesChanged(latitude: Double, longitude: Double)

    fun setRefreshing(isRefreshing: Boolean)

    fun showEmptyView()

    fun showContent()

    fun setEmptyState(empty: Boolean)
}
