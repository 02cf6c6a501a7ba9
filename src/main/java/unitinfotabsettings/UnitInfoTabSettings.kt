/*
 * Keeps two unit-details preferences editable on one settings page. The view model loads the saved
 * tab pair and the information sections once, and writes each change to sessionRepository before
 * it updates its state flow, so the screen redraws from what was stored. UnitInfoTabSettingsScreen
 * collects both flows and draws two radio groups for the pair and one switch per section. Every
 * click goes back through setTabs or setOpen, and section changes also post INFO_SECTIONS_UPDATE
 * on eventObservable.
 */
package unitinfotabsettings

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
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
import com.jalberix.wialon.domain.entities.InfoSectionItem
import components.SettingsPage
import components.SwitchRow
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Which tab of the unit details opens first and where its card stands (the pair the details read
 * back, [UnitCardView.getPageRange2]), and which sections of the information tab open expanded.
 */
class UnitInfoTabSettingsViewModel @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val eventObservable: EventObservable
) : ViewModel() {

    /**
     * Each section is copied on load, so the items held here are separate objects from those the
     * repository returned.
     */
    private val mutableState = MutableStateFlow(sessionRepository.getInfoSections().map { it.copy() })
    val uiState: StateFlow<List<InfoSectionItem>> = mutableState.asStateFlow()

    /**
     * First is the index of the opening tab (0 info, 1 history) and second the card position (0
     * closed, 1 opened, 2 fully opened), which are the indices the screen's lists produce.
     */
    private val mutableTabs = MutableStateFlow(sessionRepository.getPageRange2())
    val tabs: StateFlow<Pair<Int, Int>> = mutableTabs.asStateFlow()

    /**
     * Stores the whole pair, so a caller must pass the unchanged half along, as the screen does
     * with tab to tabs.second.
     */
    fun setTabs(tabs: Pair<Int, Int>) {
        sessionRepository.setPageRange2(tabs)
        mutableTabs.value = tabs
    }

    /**
     * Sets isOpen on every section whose type equals type and keeps the others as they are. An
     * unknown type saves an unchanged list but still posts the event.
     */
    fun setOpen(type: String, open: Boolean) {
        val sections = mutableState.value.map { if (it.type == type) it.copy(isOpen = open) else it }
        sessionRepository.saveInfoSections(sections)
        mutableState.value = sections
        eventObservable.post(EventType.INFO_SECTIONS_UPDATE)
    }
}

/**
 * Example: with tabs (0, 2), choosing History calls setTabs(1 to 2), and the card position stays
 * fully opened.
 */
@Composable
fun UnitInfoTabSettingsScreen(onBackPressed: () -> Unit, viewModel: UnitInfoTabSettingsViewModel) {
    val sections by viewModel.uiState.collectAsState()
    val tabs by viewModel.tabs.collectAsState()
    SettingsPage(title = stringResource(R.string.settings_unit_info_tabs), onBack = onBackPressed) {
        LazyColumn {
            item { Title(R.string.settings_first_tab) }
            items(listOf(R.string.page_title_info, R.string.tab_history).withIndex().toList()) { (tab, name) ->
                Choice(stringResource(name), tabs.first == tab) { viewModel.setTabs(tab to tabs.second) }
            }
            item { Title(R.string.settings_details_position) }
            items(listOf(R.string.settings_details_closed, R.string.settings_details_opened, R.string.settings_details_fully_opened).withIndex().toList()) { (state, name) ->
                Choice(stringResource(name), tabs.second == state) { viewModel.setTabs(tabs.first to state) }
            }
            item { Title(R.string.settings_info_sections) }
            // The label comes from the type: "SENSOR_VALUES" is lowercased, its underscores become
            // spaces and its first letter is titled, which reads "Sensor values".
            items(sections) { section ->
                SwitchRow(
                    section.type.lowercase(Locale.ROOT).replace('_', ' ').replaceFirstChar { it.titlecase(Locale.ROOT) },
                    section.isOpen
                ) { viewModel.setOpen(section.type, it) }
            }
        }
    }
}

@Composable
private fun Title(text: Int) {
    Text(stringResource(text), color = AppTheme.colors.secondaryText, modifier = Modifier.padding(start = horizontalPadding, top = 12.dp))
}

@Composable
private fun Choice(text: String, selected: Boolean, onClick: () -> Unit) {
    // The row and its RadioButton share onClick, so tapping anywhere on the row selects the
    // choice.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = horizontalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(text, color = AppTheme.colors.textPrimary)
    }
}
