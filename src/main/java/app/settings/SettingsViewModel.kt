/*
 * Holds the settings root's state as a StateFlow and turns UI events into state changes. The
 * stored settings and the feedback info are loaded asynchronously in init. A theme or
 * keep-screen-on choice is written to the state, persisted through SessionPreferences and
 * announced with SETTINGS_UPDATE, in that order. A route requested from outside is only remembered
 * here, for the screen to read back later.
 */
package app.settings

import androidx.lifecycle.ViewModel
import app.background.AnalyticsTrackScreen
import app.background.GetSettings
import app.events.EventObservable
import app.events.EventType
import app.feedback.FeedbackInfo
import app.feedback.GetFeedbackInfo
import app.messages.GetUserMessagesUseCase
import app.session.SessionPreferences
import com.jalberix.wialon.domain.entities.Settings
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The settings root: loads the user's settings, stores changes and tells the app
 * ([EventType.SETTINGS_UPDATE]); remembers a route another screen asked the settings to open.
 */
class SettingsViewModel @Inject constructor(
    private val getSettings: GetSettings,
    private val sessionPreferences: SessionPreferences,
    private val eventObservable: EventObservable,
    private val getFeedbackInfo: GetFeedbackInfo,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val getUserMessages: GetUserMessagesUseCase
) : ViewModel() {

    private val mutableState = MutableStateFlow(SettingsState())
    val uiState: StateFlow<SettingsState> = mutableState.asStateFlow()

    /**
     * This stays set until navigateTo is called again; reading it through pendingNavigationRoute
     * does not clear it.
     */
    private var pendingRoute: String? = null
    /**
     * Stays null until GetFeedbackInfo succeeds.
     */
    private var feedbackInfo: FeedbackInfo? = null

    init {
        // Failures are ignored, so on an error darkMode and blockScreenMode keep their defaults of
        // 0.
        getSettings.execute { result ->
            result.fold({}, { settings ->
                mutableState.update { it.copy(darkMode = settings.darkMode, blockScreenMode = settings.blockScreenMode) }
            })
        }
        getFeedbackInfo.execute { result -> result.fold({}, { feedbackInfo = it }) }
    }

    fun handleUiEvent(event: SettingsEvent) {
        // Each change copies the current state, so fields the event does not touch (such as
        // unreadMessages) are kept.
        when (event) {
            is SettingsEvent.SetDarkMode -> save(mutableState.value.copy(darkMode = event.mode))
            is SettingsEvent.SetBlockScreenMode -> save(mutableState.value.copy(blockScreenMode = event.mode))
            is SettingsEvent.Open -> navigateTo(event.route)
            SettingsEvent.Close -> mutableState.update { it.copy(showBadge = false) }
            // Only messages whose isRead equals false are counted. For example, reads of [false,
            // true, false] give an unread count of 2. A failed load leaves the previous count in
            // place.
            SettingsEvent.Refresh -> getUserMessages(false).execute { result ->
                result.fold({}, { messages -> mutableState.update { it.copy(unreadMessages = messages.count { m -> m.isRead == false }) } })
            }
        }
    }

    /**
     * The state is set first, so the UI updates even before the settings are persisted and the
     * event is posted.
     */
    private fun save(state: SettingsState) {
        mutableState.value = state
        sessionPreferences.setUserSettings(Settings(blockScreenMode = state.blockScreenMode, darkMode = state.darkMode))
        eventObservable.post(EventType.SETTINGS_UPDATE)
    }

    fun pendingNavigationRoute(): String? = pendingRoute

    fun navigateTo(route: String?) {
        pendingRoute = route
    }

    fun onUnitCardConfigurationOpened() {
        // The result of tracking is discarded.
        analyticsTrackScreen.track("unit_card_configuration").execute { }
    }

    fun feedbackData(): FeedbackInfo? = feedbackInfo
}
