package app.monitoring

import app.alert.EventSink
import app.presenter.GeoFencesController

/**
 * Receives user actions on the list screen. onUnitSelected identifies the unit by name.
 */
interface MonitoringListPresenter: GeoFencesController<MonitoringListView>, EventSink {
    fun onSearchClicked()
    fun onFilterClicked()
    fun onSortClicked()
    fun onUnitSelected(unitName: String)
    fun onRefresh()
    fun onMapToggled()
    fun onMapReady()
    fun onQueryChanged(query: String)
    fun onBackPressed()
}
