package trackplayer

import android.content.res.Configuration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import events.UnitEventCardModel
import model.Unit
import tg.TrackPointItem

/**
 * State of the track player screen: the unit and its track, the playback position, the events
 * (all of them or a group picked on the map), the selected event and the speed legend.
 */
data class SettingsState(
    val unit: Unit? = null,
    val tracksInfo: TracksInfo? = null,
    val isLoading: Boolean = true,
    /** The interval has no messages: there is no track. */
    val isEmpty: Boolean = false,
    val from: Long = 0,
    val to: Long = 0,
    /** Playback position, milliseconds between from and to. */
    val currentTime: Long = 0,
    val isPlaying: Boolean = false,
    /** The track message at the playback position. */
    val currentPoint: TrackPointItem? = null,
    val playbackSpeed: Int = 1,
    val allEvents: List<UnitEvent> = emptyList(),
    val events: List<UnitEventCardModel> = emptyList(),
    /** True while the event list shows all events under day headers; false for a group picked on the map. */
    val isGrouped: Boolean = false,
    val selectedEvent: UnitEvent? = null,
    val legendItems: List<LegendItem> = emptyList(),
    val serverTime: ServerTime? = null,
    val cardState: TrackCardConfigurationDomain.State = TrackCardConfigurationDomain.State.HALF_EXPANDED,
    /** The onboarding is due (first opening of the player). */
    val showOnboarding: Boolean = false
)

/**
 * One band of the track colouring: from [speed] (in the unit's speed measure) upwards the track is
 * drawn in [color] (ARGB).
 */
data class LegendItem(
    val speed: Int,
    val color: Long
)

sealed class TrackPlayerUiEvent {
    data class Init(val timeRange: app.track.model.TimeRange, val cardConfiguration: TrackCardConfigurationDomain) :
        TrackPlayerUiEvent()
    object Open : TrackPlayerUiEvent()
    object Close : TrackPlayerUiEvent()
    object OnboardingShown : TrackPlayerUiEvent()
    data class CardState(val state: TrackCardConfigurationDomain.State) : TrackPlayerUiEvent()
    object Play : TrackPlayerUiEvent()
    object Pause : TrackPlayerUiEvent()
    data class Seek(val time: Long) : TrackPlayerUiEvent()
    data class Speed(val speed: Int) : TrackPlayerUiEvent()
}

/** The screen height of [source] in dp. */
fun screenHeight(source: Configuration): Dp = source.screenHeightDp.dp
