package mapsettings

import androidx.compose.runtime.Composable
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

data class MapSettingsState(
    val clustering: Boolean = false,
    val traffic: Boolean = false,
    val labels: Boolean = true,
    val satellite: Boolean = false,
    val rulers: Boolean = true
)

/**
 * The map options; a change is stored and the maps are told ([EventType.SETTINGS_UPDATE]).
 */
class MapSettingsViewModel @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val eventObservable: EventObservable
) : ViewModel() {

    private val mutableState = MutableStateFlow(
        MapSettingsState(
            clustering = sessionRepository.isClusteringEnabled(),
            traffic = MapSettings.isTrafficVisible(),
            labels = MapSettings.isLabelsVisible(),
            satellite = MapSettings.isSatelliteEnabled(),
            rulers = MapSettings.isRulersVisible()
        )
    )
    val uiState: StateFlow<MapSettingsState> = mutableState.asStateFlow()

    fun update(state: MapSettingsState) {
        mutableState.value = state
        sessionRepository.setClusteringEnabled(state.clustering)
        MapSettings.setClustering(state.clustering)
        MapSettings.setTrafficVisible(state.traffic)
        MapSettings.setLabelsVisible(state.labels)
        MapSettings.setSatelliteEnabled(state.satellite)
        MapSettings.setRulersVisible(state.rulers)
        eventObservable.post(EventType.SETTINGS_UPDATE)
    }
}

@Composable
fun MapSettingsScreen(onBackPressed: () -> Unit, mapSettingsViewModel: MapSettingsViewModel) {
    val state by mapSettingsViewModel.uiState.collectAsState()
    SettingsPage(title = stringResource(R.string.settings_map), onBack = onBackPressed) {
        SwitchRow(stringResource(R.string.settings_clustering), state.clustering) { mapSettingsViewModel.update(state.copy(clustering = it)) }
        SwitchRow(stringResource(R.string.settings_traffic), state.traffic) { mapSettingsViewModel.update(state.copy(traffic = it)) }
        SwitchRow(stringResource(R.string.settings_labels), state.labels) { mapSettingsViewModel.update(state.copy(labels = it)) }
        SwitchRow(stringResource(R.string.settings_satellite), state.satellite) { mapSettingsViewModel.update(state.copy(satellite = it)) }
        SwitchRow(stringResource(R.string.settings_rulers), state.rulers) { mapSettingsViewModel.update(state.copy(rulers = it)) }
    }
}
