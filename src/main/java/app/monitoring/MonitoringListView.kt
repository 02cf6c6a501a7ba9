/*
 * Declares the monitoring list view, which shows settings, a unit list or an empty state, and
 * hides loading.
 */
package app.monitoring

import app.alert.StatusView
import model.Unit
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain

interface MonitoringListView: StatusView{
    fun showSettings(settings: MonitoringCardSettingsDomain, tab: MonitoringCardSettingsDomain.Tab)
    fun showEmpty()
    fun showUnits(units: List<Unit>)
    fun hideLoading()
}
