/*
 * Builds a two-route navigation graph: a track setup screen, which is the start route, and a unit
 * selection screen. Both view models are created once above the NavHost, so they survive route
 * changes and let the unit screen read the setup state and send a chosen unit back. Each route
 * sets bottom-bar visibility on entry and renders from its view model's collected state flow.
 */
package torneLor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.track.model.TimeRange
import app.track.model.TrackDateTimeRequest
import app.track.ui.TrackSetupContent
import app.track.ui.TrackSetupUiEvent
import app.track.ui.TrackSetupViewModel
import app.track.ui.UnitSelectionScreen
import selection.UnitSelectionUiEvent as ItemListUiEvent
import app.unit.ui.UnitSelectionViewModel
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.presentation.MainActivity

@Composable
fun TorneLorGraph(
    navController: NavHostController,
    onToggleBottomNavigationBarVisibility: (Boolean) -> Unit,
    openDateTimePicker: (TrackDateTimeRequest) -> Unit,
    openTrackPlayer: (TimeRange, TrackCardConfigurationDomain) -> Unit,
) {
    // Dependencies come from the hosting activity, so this composable must run inside
    // MainActivity.
    val appComponent = (LocalContext.current as MainActivity).appComponent
    val trackSetupViewModel: TrackSetupViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always returns the component's instance, cast
            // unchecked to T.
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                appComponent.trackSetupViewModel() as T
        }
    )
    val unitSelectionViewModel: UnitSelectionViewModel = viewModel(
        key = "tracks",
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                appComponent.unitSelectionViewModel() as T
        }
    )

    NavHost(navController = navController, startDestination = "screen_track_setup") {
        composable("screen_track_setup") {
            // Runs once each time this destination enters composition, not on every recomposition.
            LaunchedEffect(Unit) {
                onToggleBottomNavigationBarVisibility(true)
            }
            val trackSetupUiState by trackSetupViewModel.uiStateFlow.collectAsState()
            TrackSetupContent(
                navController,
                trackSetupUiState,
                trackSetupViewModel::handleUiEvent,
                openDateTimePicker,
                openTrackPlayer
            )
        }

        composable("screen_unit_selection") {
            LaunchedEffect(Unit) {
                onToggleBottomNavigationBarVisibility(false)

                // Reads one snapshot of the setup state instead of collecting it; no selected unit
                // seeds an empty list, otherwise a single id.
                val selectedUnit = trackSetupViewModel.uiStateFlow.value.selectedUnit
                unitSelectionViewModel.handleUiEvent(
                    ItemListUiEvent.SetUnits(selectedUnit?.let { listOf(it.id) }.orEmpty())
                )
            }

            val unitSelectionUiState by unitSelectionViewModel.uiStateFlow.collectAsState()
            UnitSelectionScreen(
                navController,
                unitSelectionUiState,
                unitSelectionViewModel::handleUiEvent,
                onUnitSelected = { unit -> trackSetupViewModel.handleUiEvent(TrackSetupUiEvent.UnitSelected(unit)) }
            )
        }
    }
}
