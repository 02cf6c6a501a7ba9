/*
 * Declares the monitoring card view, which receives the card settings together with the selected
 * tab.
 */
package app.monitoring

import app.alert.StatusView
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain

interface MonitoringCardView: StatusView{
    fun showSettings(settings: MonitoringCardSettingsDomain, tab: MonitoringCardSettingsDomain.Tab)
}
