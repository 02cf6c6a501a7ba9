/*
 * Builds the map settings screen: a radio list of map sources and three switches for clustering,
 * traffic and unit labels. MapSettingsViewModel takes its first state from the UnitCardView store.
 * Every change goes through update, which replaces the state, writes each field back to the store,
 * copies clustering into the global MapSettings object and posts SETTINGS_UPDATE. The screen
 * collects uiState and builds each change as a copy of the current state with one field altered.
 */
package mapsettings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.map.TileUrlProvider
import theme.AppTheme
import theme.horizontalPadding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import app.events.EventObservable
import app.events.EventType
import app.ui.contracts.UnitCardView
import ch.twotrack.twotrackgpstracking.R
import components.SettingsPage
import components.SwitchRow
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import mapconfig.MapSettings

/**
 * These defaults apply only when the state is built without arguments; the view model fills every
 * field from the store.
 */
data class MapSettingsState(
    val mapType: Int = 1,
    val clustering: Boolean = false,
    val traffic: Boolean = false,
    val labels: Boolean = true
)

/**
 * The map options (the map source is one of [TileUrlProvider]'s available layers); a change is stored and the maps are told ([EventType.SETTINGS_UPDATE]).
 */
class MapSettingsViewModel @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val eventObservable: EventObservable
) : ViewModel() {

    /**
     * The store is read once, at construction, so later changes made to it elsewhere are not
     * picked up.
     */
    private val mutableState = MutableStateFlow(
        MapSettingsState(
            mapType = sessionRepository.getMapType(),
            clustering = sessionRepository.isClusteringEnabled(),
            traffic = sessionRepository.isTrafficEnabled(),
            labels = sessionRepository.isUnitNamesVisible()
        )
    )
    val uiState: StateFlow<MapSettingsState> = mutableState.asStateFlow()

    /**
     * All four fields are written on every call, even when only one changed, so the store always
     * matches the last state. Only clustering is also copied into MapSettings; traffic and labels
     * are only written to the store.
     */
    fun update(state: MapSettingsState) {
        mutableState.value = state
        sessionRepository.setMapType(state.mapType)
        sessionRepository.setClusteringEnabled(state.clustering)
        sessionRepository.setTrafficEnabled(state.traffic)
        sessionRepository.setShowUnitNames(state.labels)
        MapSettings.setClustering(state.clustering)
        // The event is posted after the store writes, so a listener that reads the store on this
        // event sees the new values.
        eventObservable.post(EventType.SETTINGS_UPDATE)
    }
}

@Composable
fun MapSettingsScreen(onBackPressed: () -> Unit, mapSettingsViewModel: MapSettingsViewModel) {
    val state by mapSettingsViewModel.uiState.collectAsState()
    val resources = LocalContext.current.resources
    SettingsPage(title = stringResource(R.string.settings_map), onBack = onBackPressed) {
        Text(stringResource(R.string.settings_map_source), color = AppTheme.colors.secondaryText, modifier = Modifier.padding(start = horizontalPadding, top = 8.dp))
        // Each available layer gets one row. The layer value itself is stored as mapType, and
        // selection compares against that value.
        TileUrlProvider.getAvailableLayers(resources).forEach { layer ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { mapSettingsViewModel.update(state.copy(mapType = layer)) }.padding(horizontal = horizontalPadding),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(selected = state.mapType == layer, onClick = { mapSettingsViewModel.update(state.copy(mapType = layer)) })
                Text(TileUrlProvider.getLayerName(layer, resources), color = AppTheme.colors.textPrimary)
            }
        }
        // Each switch copies the state it was composed with. Because update replaces the state,
        // the next recomposition hands the switches the fresh copy.
        SwitchRow(stringResource(R.string.settings_clustering), state.clustering) { mapSettingsViewModel.update(state.copy(clustering = it)) }
        SwitchRow(stringResource(R.string.settings_traffic), state.traffic) { mapSettingsViewModel.update(state.copy(traffic = it)) }
        SwitchRow(stringResource(R.string.settings_labels), state.labels) { mapSettingsViewModel.update(state.copy(labels = it)) }
    }
}
