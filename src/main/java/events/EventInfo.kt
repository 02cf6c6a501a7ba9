/*
 * Shows the currently selected event, if there is one, as a single UnitEventCard. The card sits
 * inside a column that scrolls vertically. The column's height is capped relative to the screen
 * height.
 */
package events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import trackplayer.SettingsState
import trackplayer.screenHeight
import utils.ViewUtils

@Composable
fun EventInfo(
    uiState: State<SettingsState>,
    modifier: Modifier = Modifier
) {
    // The column may grow up to the screen height less 300dp and scrolls past that; a 900dp screen
    // gives a 600dp cap.
    val height: Dp = screenHeight(ViewUtils.screenHeightSource())
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .heightIn(0.dp, height - 300.dp)
            .verticalScroll(rememberScrollState())
            .fillMaxWidth()
    ) {
        // With no selected event the column stays empty; the event is wrapped without a header.
        uiState.value.selectedEvent?.let { uE ->
            UnitEventCard(
                unitEventSource = UnitEventCardModel(unitEvent = uE),
                serverTime = uiState.value.serverTime,
                unit = uiState.value.unit
            )
        }
    }
}
