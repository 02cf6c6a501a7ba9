package trackplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.twotrack.twotrackgpstracking.R

/**
 * The track colours by speed; speeds are in mph for the US measure system (1), else km/h.
 */
@Composable
fun TrackLegend(legendItems: List<LegendItem>, measureSystem: Int, onCloseClick: () -> Unit) {
    val unit = stringResource(if (measureSystem == 1) R.string.track_mph else R.string.track_kmh)
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.track_legend), modifier = Modifier.weight(1f))
            TextButton(onClick = onCloseClick) { Text(stringResource(R.string.reports_close)) }
        }
        legendItems.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(vertical = 4.dp)) {
                Spacer(modifier = Modifier.size(16.dp).background(Color(item.color)))
                Spacer(modifier = Modifier.width(12.dp))
                Text(stringResource(R.string.track_speed_from, item.speed, unit))
            }
        }
    }
}
