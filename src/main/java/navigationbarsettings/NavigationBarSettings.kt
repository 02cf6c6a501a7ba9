package navigationbarsettings

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import app.events.EventObservable
import app.events.EventType
import app.ui.contracts.UnitCardView
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import components.SettingsPage
import components.SwitchRow
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

data class NavigationBarSettingsState(val items: List<NavigationMenuItem> = emptyList())

sealed class NavigationBarSettingsEvent {
    data class SetVisible(val id: Int, val visible: Boolean) : NavigationBarSettingsEvent()
}

/**
 * Which of the account's pages the navigation bar shows; a change is stored and the root screen
 * told ([EventType.MENU_UPDATED]).
 */
class NavigationBarSettingsViewModel @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val eventObservable: EventObservable
) : ViewModel() {

    private val mutableState = MutableStateFlow(
        NavigationBarSettingsState(sessionRepository.getNavigationMenu().filter { it.isAvailable }.sortedBy { it.position })
    )
    val uiState: StateFlow<NavigationBarSettingsState> = mutableState.asStateFlow()

    fun handleUiEvent(event: NavigationBarSettingsEvent) {
        when (event) {
            is NavigationBarSettingsEvent.SetVisible -> {
                val menu = sessionRepository.getNavigationMenu().map {
                    if (it.id == event.id) it.copy(isVisible = event.visible) else it
                }
                sessionRepository.saveNavigationMenu(menu)
                mutableState.value = NavigationBarSettingsState(menu.filter { it.isAvailable }.sortedBy { it.position })
                eventObservable.post(EventType.MENU_UPDATED)
            }
        }
    }
}

@Composable
fun NavigationBarSettingsScreen(
    navController: NavController,
    state: NavigationBarSettingsState,
    handleUiEvent: (NavigationBarSettingsEvent) -> Unit,
) {
    SettingsPage(title = stringResource(R.string.settings_navigation_bar), onBack = { navController.popBackStack() }) {
        LazyColumn {
            items(state.items) { item ->
                SwitchRow(menuItemTitle(item.id), item.isVisible) { handleUiEvent(NavigationBarSettingsEvent.SetVisible(item.id, it)) }
            }
        }
    }
}

@Composable
private fun menuItemTitle(id: Int): String = when (id) {
    2 -> stringResource(R.string.root_page_reports)
    else -> stringResource(R.string.settings_menu_item, id)
}
