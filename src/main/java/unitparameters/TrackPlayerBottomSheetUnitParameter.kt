/*
 * Lists the unit's values at the playback position in a column. It shows the name and time, and
 * then speed, address and each sensor value only when the current point has them. Parameter builds
 * each row, with the name on the left and the value at the end.
 */
package unitparameters

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.twotrack.twotrackgpstracking.R
import trackplayer.SettingsState
import trackplayer.TrackPlayerUiEvent
import java.text.DateFormat
import java.util.Date

/**
 * The unit's parameters at the playback position: time, speed, address and the sensor values of
 * that message.
 */
@Composable
fun TrackPlayerBottomSheetUnitParameter(state: SettingsState, onUiEvent: (TrackPlayerUiEvent) -> Unit) {
    val point = state.currentPoint
    // Uses a short date with a medium time. When serverTime is present its time zone is used,
    // otherwise the device default.
    val timeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).apply {
        state.serverTime?.let { timeZone = it.timeZone }
    }
    // measureSystem 1 gives mph; any other value, or no unit, gives km/h.
    val speedUnit = stringResource(if (state.unit?.measureSystem == 1) R.string.track_mph else R.string.track_kmh)
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(state.unit?.name.orEmpty())
        // Without a point the player's currentTime is shown; Date reads the value as milliseconds.
        Parameter(stringResource(R.string.track_time), timeFormat.format(Date(point?.time ?: state.currentTime)))
        point?.position?.let { Parameter(stringResource(R.string.track_speed), "${it.speed} $speedUnit") }
        point?.address?.let { Parameter(stringResource(R.string.track_address), it) }
        point?.sensors?.values?.forEach { (name, value) -> Parameter(name, value) }
    }
}

@Composable
private fun Parameter(name: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        // Weight 1 lets the name take the free width and pushes the value to the end of the row.
        Text(name, modifier = Modifier.weight(1f))
        Text(value)
    }
}
