/*
 * Renders the track setup screen from a TrackSetupUiState and turns taps into callbacks: the unit
 * row navigates to the unit selection route, each interval row opens the date-time picker with
 * bounds, and the button hands a TimeRange and the card configuration to the player. State only
 * flows in; changes go back through onUiEvent or through whatever handles the picker. All times
 * are epoch milliseconds, formatted and wrapped in calendars in uiState.timeZone, so the rows and
 * the picker show the same zone.
 */
package app.track.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.track.model.TimeRange
import app.track.model.TrackDateTimeRequest
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import java.text.DateFormat
import java.util.Calendar

/**
 * The track setup screen: the unit (opens the unit selection), the start and the end of the
 * interval (open the date-time picker) and the button that opens the track player.
 */
@Composable
fun TrackSetupContent(
    navController: NavController,
    uiState: TrackSetupUiState,
    onUiEvent: (TrackSetupUiEvent) -> Unit,
    openDateTimePicker: (TrackDateTimeRequest) -> Unit,
    openTrackPlayer: (TimeRange, TrackCardConfigurationDomain) -> Unit,
) {
    // The formatter is rebuilt on each recomposition, and its zone is set to uiState.timeZone so
    // the rows show wall time in that zone, e.g. 0:00 in the server's zone rather than in the
    // device's.
    val format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).apply {
        timeZone = uiState.timeZone
    }
    Column(modifier = Modifier.fillMaxSize()) {
        SetupRow(
            label = stringResource(R.string.reports_object),
            value = uiState.selectedUnit?.name ?: stringResource(R.string.not_selected),
        ) { navController.navigate("screen_unit_selection") }
        SetupRow(
            label = stringResource(R.string.start_of_interval),
            value = uiState.from?.let { format.format(it) }.orEmpty(),
        ) {
            uiState.from?.let {
                // The start has no lower bound and is capped at serverTime, which the view model
                // leaves null when the server time fails to load, so the cap is then open.
                openDateTimePicker(TrackDateTimeRequest(calendarAt(it, uiState), null, uiState.serverTime, true))
            }
        }
        SetupRow(
            label = stringResource(R.string.end_of_interval),
            value = uiState.to?.let { format.format(it) }.orEmpty(),
        ) {
            uiState.to?.let {
                // The end may not go before the current start, and it has the same cap as the
                // start.
                openDateTimePicker(TrackDateTimeRequest(calendarAt(it, uiState), uiState.from, uiState.serverTime, false))
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // These are snapshots of this composition's state, so enabled and onClick test the same
        // three values.
        val unit = uiState.selectedUnit
        val from = uiState.from
        val to = uiState.to
        Button(
            onClick = {
                if (unit != null && from != null && to != null) {
                    // TrackOpened is sent before navigating, so the view model counts the track
                    // that the rate prompt waits for.
                    onUiEvent(TrackSetupUiEvent.TrackOpened)
                    openTrackPlayer(TimeRange(unit.id, from, to, calendarAt(from, uiState)), uiState.cardConfiguration)
                }
            },
            enabled = unit != null && from != null && to != null,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        ) {
            Text(stringResource(R.string.track_show))
        }
    }
}

@Composable
private fun SetupRow(label: String, value: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp)
    ) {
        Text(label, style = MaterialTheme.typography.caption)
        Text(value, style = MaterialTheme.typography.body1)
    }
    Divider()
}

/**
 * Builds a Calendar in the screen's zone, set to the given instant; the player gets one of these
 * built from the start time.
 */
private fun calendarAt(time: Long, uiState: TrackSetupUiState): Calendar =
    Calendar.getInstance(uiState.timeZone).apply { timeInMillis = time }
