/*
 * Declares the monitoring card presenter: screen tracking, drawer toggling, saving card settings
 * and the chosen tab, and opening the main menu, on top of the event sink methods.
 */
package app.monitoring

import app.alert.EventSink
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain

interface MonitoringCardPresenter: MvpPresenter<MonitoringCardView>, EventSink {
    fun trackScreen(screenName: String)
    fun toggleDrawer(isOpen: Boolean)
    fun saveSettings(settings: MonitoringCardSettingsDomain)
    fun saveTab(tab: MonitoringCardSettingsDomain.Tab)
    fun openMainMenu()
}
