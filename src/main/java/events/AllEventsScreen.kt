/*
 * Shows a settings state's event list as a scrolling list split into header groups, with a message
 * when the list is empty. AllEventsScreen groups the events by their header text. It gives each
 * group a sticky header drawn by DividerCard, followed by one UnitEventCard per event. Every card
 * gets the state's shared unit and server time, and a click hands that event's UnitEvent to
 * onEventSelected.
 */
package events

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.UnitEvent
import components.PlaceholderText
import theme.AppTheme
import theme.AppTypography
import theme.horizontalPadding
import trackplayer.SettingsState

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AllEventsScreen(uiState: State<SettingsState>, onEventSelected : (UnitEvent) -> Unit) {
    val scaffoldState = rememberScaffoldState()
    val list = uiState.value.events
    // groupBy keeps the order in which each header first appears and keeps list order inside a
    // group, so headers "A","B","A" give group A with two events, then group B.
    val result = list.groupBy { it.header }
    Scaffold(
        scaffoldState = scaffoldState,
        backgroundColor = AppTheme.colors.screenBackground,
        content = { paddingValues ->
            Column(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                LazyColumn {
                    result.forEach { result ->
                        stickyHeader(contentType = "sticky") {
                            // Events with an empty header still get a sticky header slot, but
                            // nothing is drawn in it.
                            if (result.key.isNotEmpty())
                                DividerCard(result.key)
                        }
                        // Each card is drawn with height 3 and passes its UnitEvent on click, not
                        // the wrapping card model.
                        items(result.value) {
                            UnitEventCard(
                                unitEventSource = it,
                                unit = uiState.value.unit,
                                serverTime = uiState.value.serverTime,
                                height = 3,
                                onClick = { onEventSelected(it.unitEvent) }
                            )
                        }
                    }
                }
                // This checks the same events list that was grouped, so the placeholder appears
                // only when no group was built.
                if (uiState.value.events.isEmpty()) {
                    PlaceholderText(stringResource(id = R.string.no_events_registered))
                }
            }
        }
    )
}

/**
 * Draws one group's header as a full-width 28dp strip with the text centred vertically.
 */
@Composable
fun DividerCard(
    text: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(28.dp)
            .background(AppTheme.colors.headerBackground)
            .padding(horizontal = horizontalPadding)
    ) {
        Text(
            text = text,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = AppTheme.colors.headerText,
            style = AppTypography.header,
        )
    }
}
