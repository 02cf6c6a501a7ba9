package app.track.ui

import androidx.lifecycle.ViewModel
import app.background.AnalyticsPostEventUseCase
import app.background.ServerTimeUseCase
import units.UnitItem
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.UnitCardView
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.Calendar
import java.util.TimeZone
import javax.inject.Inject

/**
 * State of the track setup screen: the unit, the interval (milliseconds, shown in the server's
 * time zone) and how the player's card opens.
 */
data class TrackSetupUiState(
    val selectedUnit: UnitItem? = null,
    val from: Long? = null,
    val to: Long? = null,
    val serverTime: Long? = null,
    val timeZone: TimeZone = TimeZone.getDefault(),
    val cardConfiguration: TrackCardConfigurationDomain = TrackCardConfigurationDomain()
)

sealed class TrackSetupUiEvent {
    data class FromTimeChanged(val time: Long) : TrackSetupUiEvent()
    data class ToTimeChanged(val time: Long) : TrackSetupUiEvent()
    data class UnitSelected(val unit: UnitItem) : TrackSetupUiEvent()
    /** The track player was opened for the current setup. */
    object TrackOpened : TrackSetupUiEvent()
    object ScreenClosed : TrackSetupUiEvent()
}

/**
 * Drives the track setup: picks the interval (today up to the server's current time by default),
 * keeps the chosen unit and decides when the track rate prompt is shown.
 */
class TrackSetupViewModel @Inject constructor(
    private val serverTime: ServerTimeUseCase,
    private val session: UnitCardView,
    private val appSettings: AppSettingsRepository,
    private val postAnalytics: AnalyticsPostEventUseCase
) : ViewModel() {

    private val state = MutableStateFlow(TrackSetupUiState())
    val uiStateFlow: StateFlow<TrackSetupUiState> = state.asStateFlow()

    /** Tracks opened since this screen was created; the rate prompt waits for the first one. */
    private var tracksOpened = 0
    private var feedbackShown = false

    init {
        loadInterval()
    }

    fun handleUiEvent(event: TrackSetupUiEvent) {
        when (event) {
            is TrackSetupUiEvent.FromTimeChanged -> state.update {
                // A start after the end moves the end to the same instant.
                it.copy(from = event.time, to = if (it.to != null && it.to < event.time) event.time else it.to)
            }
            is TrackSetupUiEvent.ToTimeChanged -> state.update {
                it.copy(to = event.time, from = if (it.from != null && it.from > event.time) event.time else it.from)
            }
            is TrackSetupUiEvent.UnitSelected -> state.update { it.copy(selectedUnit = event.unit) }
            TrackSetupUiEvent.TrackOpened -> tracksOpened++
            TrackSetupUiEvent.ScreenClosed -> Unit
        }
    }

    /**
     * True once per screen after a track was opened, unless the user asked never to be asked or
     * chose "later" less than [LATER_DELAY_MS] ago.
     */
    fun shouldShowFeedback(): Boolean {
        if (feedbackShown || tracksOpened == 0 || appSettings.isPremium()) return false
        if (System.currentTimeMillis() - appSettings.getLastPromptTime() < LATER_DELAY_MS) return false
        feedbackShown = true
        return true
    }

    fun logSatisfactionRate(answer: String) {
        postAnalytics(AnalyticsEvent("Rate", "Track", answer))
        if (answer != "later") {
            appSettings.setSettingValue(true)
        }
    }

    fun onShowFeedbackLater() {
        appSettings.setLastPromptTime(System.currentTimeMillis())
    }

    fun clearUnitSelection() {
        state.update { it.copy(selectedUnit = null) }
    }

    /**
     * Posts the user's feedback text with the server address it came from.
     */
    fun requestFeedbackInfo(feedback: String) {
        postAnalytics(AnalyticsEvent("track_feedback", session.getServerUrl(), feedback))
    }

    private fun loadInterval() {
        serverTime.execute { result ->
            result.fold({
                // Without the server's time, the interval falls back to the device clock and zone.
                applyInterval(System.currentTimeMillis(), TimeZone.getDefault(), null)
            }, { time ->
                applyInterval(time.timeInMs, time.timeZone, time.timeInMs)
            })
        }
    }

    private fun applyInterval(now: Long, zone: TimeZone, server: Long?) {
        val calendar = Calendar.getInstance(zone).apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        state.update {
            it.copy(
                from = it.from ?: calendar.timeInMillis,
                to = it.to ?: now,
                serverTime = server,
                timeZone = zone,
                cardConfiguration = session.getTrackCardConfiguration()
            )
        }
    }

    companion object {
        private const val LATER_DELAY_MS = 3L * 24 * 60 * 60 * 1000
    }
}
