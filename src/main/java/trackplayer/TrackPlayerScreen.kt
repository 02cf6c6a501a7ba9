package trackplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.UnitEvent
import model.Unit
import java.text.DateFormat
import java.util.Date

/**
 * The player bar: play/pause, the timeline over the interval with a mark per event (a tap on a
 * mark opens the events at that moment), the playback time and the menu row.
 */
@Composable
fun TrackPlayerScreen(
    state: State<SettingsState>,
    onUiEvent: (TrackPlayerUiEvent) -> kotlin.Unit,
    onOnboardingClick: () -> kotlin.Unit,
    onLegendClick: () -> kotlin.Unit,
    onReportClick: (Unit?, Long, Long) -> kotlin.Unit,
    onAllEventsClick: () -> kotlin.Unit,
    onEventsClick: (List<UnitEvent>) -> kotlin.Unit,
) {
    val value = state.value
    val span = (value.to - value.from).coerceAtLeast(1L)
    val timeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).apply {
        value.serverTime?.let { timeZone = it.timeZone }
    }
    LaunchedEffect(value.showOnboarding) {
        if (value.showOnboarding) {
            onOnboardingClick()
            onUiEvent(TrackPlayerUiEvent.OnboardingShown)
        }
    }
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        if (value.isLoading) {
            // A plain line: an endless animation would keep the frame clock busy.
            Text(stringResource(R.string.track_loading))
        }
        if (value.isEmpty) {
            Text(stringResource(R.string.track_no_messages))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = {
                onUiEvent(if (value.isPlaying) TrackPlayerUiEvent.Pause else TrackPlayerUiEvent.Play)
            }) {
                Text(stringResource(if (value.isPlaying) R.string.track_pause else R.string.track_play))
            }
            Text(timeFormat.format(Date(value.currentTime)), modifier = Modifier.weight(1f))
        }
        // The player's menu: all events, the speed legend, a report for this unit and interval, the onboarding.
        Row {
            TextButton(onClick = onAllEventsClick) { Text(stringResource(R.string.all_events)) }
            TextButton(onClick = onLegendClick) { Text(stringResource(R.string.track_legend)) }
            TextButton(onClick = { onReportClick(value.unit, value.from, value.to) }) { Text(stringResource(R.string.track_report)) }
            TextButton(onClick = onOnboardingClick) { Text(stringResource(R.string.track_onboarding)) }
        }
        Slider(
            value = ((value.currentTime - value.from).toFloat() / span).coerceIn(0f, 1f),
            onValueChange = { onUiEvent(TrackPlayerUiEvent.Seek(value.from + (it * span).toLong())) },
            modifier = Modifier.fillMaxWidth(),
        )
        // One mark per event start along the interval; events closer than a mark's width share it.
        val marks = value.allEvents.filter { it.from?.timeMs != null }
            .groupBy { ((it.from!!.timeMs - value.from) * MARKS / span).toInt().coerceIn(0, MARKS - 1) }
        Row(modifier = Modifier.fillMaxWidth()) {
            for (slot in 0 until MARKS) {
                val events = marks[slot]
                Box(
                    modifier = Modifier.weight(1f).size(8.dp)
                        .background(if (events != null) Color(0xFFF44639) else Color.Transparent)
                ) {
                    if (events != null) {
                        TextButton(onClick = { onEventsClick(events) }, modifier = Modifier.size(8.dp)) {}
                    }
                }
            }
        }
    }
}

private const val MARKS = 48
