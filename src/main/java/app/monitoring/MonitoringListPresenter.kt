/*
 * Declares the monitoring list presenter's user-action callbacks: search, filter, sort, unit
 * selection, refresh, map toggling and readiness, query changes and back.
 */
package app.monitoring

import app.alert.EventSink
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface MonitoringListPresenter: MvpPresenter<MonitoringListView>, EventSink {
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
