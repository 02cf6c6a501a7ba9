/*
 * Implements the monitoring card presenter by passing each call to an injected collaborator: the
 * analytics use cases, the navigator, or the store that holds card settings and the selected tab.
 * On attachView the stored settings and tab are read and pushed to the view, so nothing is shown
 * before a view is attached. Analytics calls subscribe with an empty handler, so each request is
 * started and its result is not used.
 */
package app.monitoring

import app.alert.EventSink
import app.alert.Navigator
import app.alert.SubscribingPresenter
import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import app.events.EventSubscriber
import analytics.Analytics
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import javax.inject.Inject

class MonitoringCardPresenterImpl @Inject constructor(
        eventSubscriber: EventSubscriber,
        private val analyticsPostEvent: AnalyticsPostEventUseCase,
        private val sessionRepository: UnitCardView,
        private val appNavigator: Navigator,
        private val analyticsTrackScreen: AnalyticsTrackScreen,
) : SubscribingPresenter<MonitoringCardView>(eventSubscriber), MonitoringCardPresenter, EventSink {

    /**
     * Nothing is displayed here: the string becomes the name of an analytics event that is posted.
     */
    override fun showMessage(name: String) {
        analyticsPostEvent.postEvent(AnalyticsEvent(name)).subscribe {}
    }

    override fun trackEvent(event: AnalyticsEvent) {
        analyticsPostEvent.postEvent(event).subscribe {}
    }

    override fun trackScreen(screen: String) {
        analyticsTrackScreen.track(screen).subscribe {}
    }

    override fun toggleDrawer(isOpen: Boolean) {
        // The drawer flag is passed straight to the navigator's showLoginScreen.
        appNavigator.showLoginScreen(isOpen)
    }

    override fun saveSettings(settings: MonitoringCardSettingsDomain) {
        // Keeps the in-memory copy equal to what is persisted until the next attachView reloads
        // it.
        this.settings = settings
        sessionRepository.saveMonitoringCardSettings(settings)
    }

    override fun saveTab(tab: MonitoringCardSettingsDomain.Tab) {
        sessionRepository.saveMonitoringCardTab(tab)
    }

    private var settings:MonitoringCardSettingsDomain = MonitoringCardSettingsDomain()

    override fun attachView(view: MonitoringCardView) {
        super.attachView(view)

        settings = sessionRepository.getMonitoringCardSettings()
        val tab = sessionRepository.getMonitoringCardTab()
        view.showSettings(settings, tab)
    }

    override fun openMainMenu() {
        appNavigator.openAnalytics(Analytics.CAME_FROM_MONITORING_MENU)
    }
}
