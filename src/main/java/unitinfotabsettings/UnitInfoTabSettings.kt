package unitinfotabsettings

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModel
import app.events.EventObservable
import app.events.EventType
import app.ui.contracts.UnitCardView
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.InfoSectionItem
import components.SettingsPage
import components.SwitchRow
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Which sections of the unit-information tab open expanded.
 */
class UnitInfoTabSettingsViewModel @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val eventObservable: EventObservable
) : ViewModel() {

    private val mutableState = MutableStateFlow(sessionRepository.getInfoSections().map { it.copy() })
    val uiState: StateFlow<List<InfoSectionItem>> = mutableState.asStateFlow()

    fun setOpen(type: String, open: Boolean) {
        val sections = mutableState.value.map { if (it.type == type) it.copy(isOpen = open) else it }
        sessionRepository.saveInfoSections(sections)
        mutableState.value = sections
        eventObservable.post(EventType.INFO_SECTIONS_UPDATE)
    }
}

@Composable
fun UnitInfoTabSettingsScreen(onBackPressed: () -> Unit, viewModel: UnitInfoTabSettingsViewModel) {
    val sections by viewModel.uiState.collectAsState()
    SettingsPage(title = stringResource(R.string.settings_unit_info_tabs), onBack = onBackPressed) {
        LazyColumn {
            items(sections) { section ->
                SwitchRow(
                    section.type.lowercase(Locale.ROOT).replace('_', ' ').replaceFirstChar { it.titlecase(Locale.ROOT) },
                    section.isOpen
                ) { viewModel.setOpen(section.type, it) }
            }
        }
    }
}
