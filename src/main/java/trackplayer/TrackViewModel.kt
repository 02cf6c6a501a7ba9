package trackplayer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.background.ServerTimeUseCase
import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.track.model.TimeRange
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.ItemRepository
import app.ui.contracts.TrackView
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import events.UnitEventCardModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.Unit
import tg.TrackPointItem
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import javax.inject.Inject

/**
 * The track player: loads the unit's track for the interval, plays it back (the position follows
 * the playback time through the track's messages) and keeps the event list and the selected event.
 */
class TrackViewModel @Inject constructor(
    private val trackView: TrackView,
    private val itemRepository: ItemRepository,
    private val serverTime: ServerTimeUseCase,
    private val appSettings: AppSettingsRepository
) : ViewModel() {

    private val mutableState = MutableStateFlow(SettingsState())
    val state: StateFlow<SettingsState> = mutableState.asStateFlow()

    private var timeRange: TimeRange? = null
    private var appUnit: AppUnit? = null
    private var points: List<TrackPointItem> = emptyList()
    private var positionCallback: ((Position?) -> kotlin.Unit)? = null
    private var eventsCallback: ((List<UnitEvent>) -> kotlin.Unit)? = null
    private var playback: Job? = null

    fun handleUiEvent(event: TrackPlayerUiEvent) {
        when (event) {
            is TrackPlayerUiEvent.Init -> {
                timeRange = event.timeRange
                mutableState.update {
                    it.copy(
                        from = event.timeRange.start,
                        to = event.timeRange.end,
                        currentTime = event.timeRange.start,
                        cardState = event.cardConfiguration.state,
                        // The player explains itself the first time it opens.
                        showOnboarding = !appSettings.getBoolean(ONBOARDING_SHOWN, false)
                    )
                }
                serverTime.execute { result ->
                    result.fold({}, { time -> mutableState.update { it.copy(serverTime = time) } })
                }
            }
            TrackPlayerUiEvent.OnboardingShown -> {
                appSettings.setBoolean(ONBOARDING_SHOWN, true)
                mutableState.update { it.copy(showOnboarding = false) }
            }
            TrackPlayerUiEvent.Open -> pause()
            TrackPlayerUiEvent.Close -> {
                pause()
                ClearTracks(trackView).execute()
            }
            is TrackPlayerUiEvent.CardState -> mutableState.update { it.copy(cardState = event.state) }
            TrackPlayerUiEvent.Play -> play()
            TrackPlayerUiEvent.Pause -> pause()
            is TrackPlayerUiEvent.Seek -> moveTo(event.time)
            is TrackPlayerUiEvent.Speed -> mutableState.update { it.copy(playbackSpeed = event.speed) }
        }
    }

    /**
     * Lists every event of the track under day headers.
     */
    fun showAllEvents() {
        val all = mutableState.value.allEvents
        val timeZone = timeRange?.calendar?.timeZone ?: TimeZone.getDefault()
        val format = DateFormat.getDateInstance().apply { this.timeZone = timeZone }
        mutableState.update { state ->
            state.copy(
                events = all.map { UnitEventCardModel(it, it.from?.timeMs?.let { ms -> format.format(Date(ms)) }.orEmpty()) },
                isGrouped = true
            )
        }
    }

    /**
     * Lists only [events] (a cluster picked on the map), without headers.
     */
    fun setEvents(events: List<UnitEvent>) {
        mutableState.update { it.copy(events = events.map { event -> UnitEventCardModel(event) }, isGrouped = false) }
    }

    fun selectEvent(event: UnitEvent) {
        mutableState.update { it.copy(selectedEvent = event) }
        event.from?.timeMs?.let { moveTo(it) }
    }

    fun observeUnit(unitId: Long, onUnit: (Unit) -> kotlin.Unit) {
        LoadUnit(itemRepository, unitId).execute { result ->
            result.fold({}, { unit ->
                appUnit = unit
                val uiUnit = Unit(unit.id, unit.name).apply {
                    iconUrl = unit.iconUrl
                    userAccessLevel = unit.userAccessLevel
                    measureSystem = unit.measureSystem ?: 0
                }
                mutableState.update { it.copy(unit = uiUnit, legendItems = legendOf(unit.trackSpeed)) }
                onUnit(uiUnit)
            })
        }
    }

    /**
     * Builds the track once the unit is loaded; [onTracks] gets the track's bounds and counts.
     */
    fun observeTracks(range: TimeRange, onTracks: (TracksInfo) -> kotlin.Unit) {
        LoadUnit(itemRepository, range.unitId).execute { unitResult ->
            unitResult.fold({ mutableState.update { it.copy(isLoading = false) } }, { unit ->
                appUnit = unit
                LoadTrack(trackView, unit, range).execute { result ->
                    result.fold({ failure -> mutableState.update { it.copy(isLoading = false, isEmpty = failure == Failure.Empty) } }, { track ->
                        points = track.points
                        mutableState.update { it.copy(tracksInfo = track.info, allEvents = track.events, isLoading = false) }
                        onTracks(track.info)
                        eventsCallback?.invoke(track.events)
                        moveTo(mutableState.value.currentTime)
                    })
                }
            })
        }
    }

    fun observePosition(onPosition: (Position?) -> kotlin.Unit) {
        positionCallback = onPosition
    }

    fun observeEvents(onEvents: (List<UnitEvent>) -> kotlin.Unit) {
        eventsCallback = onEvents
        mutableState.value.allEvents.takeIf { it.isNotEmpty() }?.let(onEvents)
    }

    /**
     * A tap on the track: the message nearest to the tap (within [distance] metres) becomes the
     * playback position.
     */
    fun onTrackClick(latitude: Double, longitude: Double, zoom: Int, distance: Int) {
        FindPosition(trackView, latitude, longitude, zoom, distance).execute { result ->
            result.fold({}, { position ->
                if (position != null) {
                    pause()
                    // The tapped message becomes the current point (time, speed, address, sensors).
                    moveTo(position.timeMs)
                }
            })
        }
    }

    override fun onCleared() {
        pause()
    }

    private fun play() {
        if (playback?.isActive == true) return
        mutableState.update { it.copy(isPlaying = true) }
        playback = viewModelScope.launch {
            while (true) {
                delay(TICK_MS)
                val state = mutableState.value
                val next = state.currentTime + STEP_MS * state.playbackSpeed
                if (next >= state.to) {
                    moveTo(state.to)
                    break
                }
                moveTo(next)
            }
            mutableState.update { it.copy(isPlaying = false) }
        }
    }

    private fun pause() {
        playback?.cancel()
        playback = null
        mutableState.update { it.copy(isPlaying = false) }
    }

    private fun moveTo(time: Long) {
        val state = mutableState.value
        val current = time.coerceIn(state.from, maxOf(state.from, state.to))
        // The last message at or before the playback time gives the position.
        val point = points.lastOrNull { it.time <= current && it.position != null } ?: points.firstOrNull { it.position != null }
        mutableState.update { it.copy(currentTime = current, currentPoint = point) }
        positionCallback?.invoke(point?.position)
    }

    private class Track(val info: TracksInfo, val events: List<UnitEvent>, val points: List<TrackPointItem>)

    private class LoadUnit(private val repository: ItemRepository, private val unitId: Long) : UseCase<AppUnit>() {
        override suspend fun execute(): Either<Failure, AppUnit> = right(repository.getUnit(unitId))
    }

    private class LoadTrack(
        private val trackView: TrackView,
        private val unit: AppUnit,
        private val range: TimeRange
    ) : UseCase<Track>() {
        override suspend fun execute(): Either<Failure, Track> {
            // The track calls take the interval in seconds.
            // Speedings by the server's own limits (mode 1); trips give the parkings between them.
            val count = trackView.loadTracks(unit, range.start / 1000, range.end / 1000, ReportsSettings(1, null), false, false, false, true, true, "", false)
            // No messages in the interval: no track to draw.
            val info = trackView.getTracksInfo(0, 0, unit.id)?.takeIf { count > 0 } ?: return app.core.left(Failure.Empty)
            // Messages come in pages of 1000; every page is read so playback can follow them.
            val points = ArrayList<TrackPointItem>()
            var index = 0L
            while (index < count) {
                val page = trackView.getTracksPoints(unit, index, "", false)
                if (page.isEmpty()) break
                points.addAll(page)
                index += page.size
            }
            return right(Track(info, trackView.getUnitEvents(), points.sortedBy { it.time }))
        }
    }

    private class FindPosition(
        private val trackView: TrackView,
        private val latitude: Double,
        private val longitude: Double,
        private val zoom: Int,
        private val distance: Int
    ) : UseCase<Position?>() {
        override suspend fun execute(): Either<Failure, Position?> =
            right(trackView.getPosition(latitude, longitude, zoom, distance))
    }

    private class ClearTracks(private val trackView: TrackView) : UseCase<kotlin.Unit>() {
        override suspend fun execute(): Either<Failure, kotlin.Unit> = right(trackView.clearTracks())
    }

    companion object {
        private const val ONBOARDING_SHOWN = "track_player_onboarding_shown"
        private const val TICK_MS = 200L
        /** Track time one tick moves at speed 1. */
        private const val STEP_MS = 60_000L
        private const val DEFAULT_TRACK_SPEED = "0 00c2db;40 2598f3;60 9f28b4;90 ff9a05;120 f44639"

        /**
         * "0 00c2db;40 2598f3" (speed, then RGB) gives the bands 0 and 40 with opaque colours.
         */
        fun legendOf(trackSpeed: String?): List<LegendItem> =
            (trackSpeed ?: DEFAULT_TRACK_SPEED).split(";").mapNotNull { band ->
                val parts = band.trim().split(" ")
                val speed = parts.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
                val color = parts.getOrNull(1)?.toLongOrNull(16) ?: return@mapNotNull null
                LegendItem(speed, 0xFF000000 or color)
            }
    }
}
