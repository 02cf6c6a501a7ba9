/*
 * Shows the unit-card configuration as a Compose screen inside a Conductor controller and forwards
 * every tap to UnitCardConfigurationViewModel as a UnitCardAction. The controller keeps one view
 * model for its lifetime and opens it once with the screen's source. It sends DismissAction on
 * back or close, so the edited configuration is stored before the screen goes. The composable
 * reads the view model's configuration and sensors flows, and each row's checked or selected look
 * is worked out from them rather than kept in the row.
 */
package analytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import theme.AppTheme
import theme.BodyTextSize
import theme.TitleTextSize
import unitcard.action.UnitCardAction
import unitcard.model.IndicatorType
import unitcard.model.UnitCardRowType
import unitcard.model.UnitCardSection

/**
 * The unit-card configuration: which blocks and indicators the unit cards show, what their title,
 * subtitle and bottom rows show, and which sensors. Leaving the screen stores the choice.
 */
class AnalyticsController(args: Bundle) : Controller(args) {

    /**
     * Stores the source by its enum name in the args bundle, so the controller can be rebuilt from
     * its Bundle alone.
     */
    constructor(analytics: Analytics) : this(Bundle().apply { putString(KEY_SOURCE, analytics.name) })

    /**
     * Args without the key fall back to the monitoring menu as the source.
     */
    private val source = Analytics.valueOf(args.getString(KEY_SOURCE) ?: Analytics.CAME_FROM_MONITORING_MENU.name)
    /**
     * Kept across view recreation, so the configuration being edited survives when the view is
     * built again.
     */
    private var viewModel: UnitCardConfigurationViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Only the first view creation fetches the view model from the activity's component and
        // calls open, so the sensor load and the analytics event happen once per controller; the
        // cast needs the host activity to be MainActivity.
        val model = viewModel ?: (activity as MainActivity).appComponent.unitCardConfigurationViewModel().also {
            viewModel = it
            it.open(source)
        }
        return ComposeView(container.context).apply {
            setContent {
                AppTheme {
                    ConfigurationScreen(model) { close() }
                }
            }
        }
    }

    /**
     * Stores the configuration before the default back handling pops the screen.
     */
    override fun handleBack(): Boolean {
        viewModel?.handle(UnitCardAction.DismissAction)
        return super.handleBack()
    }

    /**
     * Same store-then-leave order as handleBack, for the toolbar arrow.
     */
    private fun close() {
        viewModel?.handle(UnitCardAction.DismissAction)
        router.popController(this)
    }

    private companion object {
        const val KEY_SOURCE = "Source"
    }
}

@Composable
internal fun ConfigurationScreen(viewModel: UnitCardConfigurationViewModel, onClose: () -> Unit) {
    // Each new value of either flow recomposes the list with fresh checked states.
    val configuration by viewModel.configuration.collectAsState()
    val sensors by viewModel.sensors.collectAsState()
    // The field's text lives here across recompositions; the view model only gets copies of it for
    // filtering.
    val search = remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().background(AppTheme.colors.surface)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) {
                Icon(Icons.Default.ArrowBack, contentDescription = null, tint = AppTheme.colors.primaryText)
            }
            Text(
                text = stringResource(R.string.configure_unit_card),
                color = AppTheme.colors.primaryText,
                fontSize = TitleTextSize,
                fontWeight = FontWeight.Medium
            )
        }
        // Blocks in order: sections, indicators, title, subtitle and bottom-row types, then the
        // sensor search and the filtered sensors.
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            item { Heading(stringResource(R.string.unit_card_sections)) }
            // There is one action per section; the view model adds the name if it is absent and
            // removes it if present, so the same tap both checks and unchecks.
            items(UnitCardSection.values().toList()) { section ->
                CheckRow(stringResource(section.title), section.name in configuration.sections) {
                    viewModel.handle(UnitCardAction.SelectUnitCardSection(section))
                }
            }
            item { Heading(stringResource(R.string.unit_card_indicators)) }
            items(IndicatorType.values().toList()) { indicator ->
                val checked = indicator.name in configuration.indicators
                // The checked value picks the action: a checked indicator sends Unselect, an
                // unchecked one sends Select.
                CheckRow(stringResource(indicator.title), checked) {
                    viewModel.handle(
                        if (checked) UnitCardAction.UnselectIndicator(indicator) else UnitCardAction.SelectIndicator(indicator)
                    )
                }
            }
            item { Heading(stringResource(R.string.unit_card_title_row)) }
            // Single choice: a type is selected when its name equals the stored titleType; the
            // subtitle and bottom-row blocks below work the same way on their own fields.
            items(UnitCardRowType.values().toList()) { type ->
                RadioRow(stringResource(type.title), configuration.titleType == type.name) {
                    viewModel.handle(UnitCardAction.SelectTitleType(type))
                }
            }
            item { Heading(stringResource(R.string.unit_card_subtitle_row)) }
            items(UnitCardRowType.values().toList()) { type ->
                RadioRow(stringResource(type.title), configuration.subtitleType == type.name) {
                    viewModel.handle(UnitCardAction.SelectSubtitleType(type))
                }
            }
            item { Heading(stringResource(R.string.unit_card_bottom_row)) }
            items(UnitCardRowType.values().toList()) { type ->
                RadioRow(stringResource(type.title), configuration.bottomRowType == type.name) {
                    viewModel.handle(UnitCardAction.SelectBottomRowType(type))
                }
            }
            item {
                Heading(stringResource(R.string.unit_card_sensors))
                // Every keystroke updates the local text and refilters the sensor list in the view
                // model.
                OutlinedTextField(
                    value = search.value,
                    onValueChange = {
                        search.value = it
                        viewModel.handle(UnitCardAction.EnterSearchText(it))
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    singleLine = true
                )
            }
            // Only the filtered sensors are listed, but chosen ones hidden by the search stay in
            // the configuration; a row is checked when any chosen sensor has its id.
            items(sensors) { sensor ->
                val checked = configuration.sensors.any { it.id == sensor.id }
                CheckRow(sensor.name, checked) {
                    viewModel.handle(
                        if (checked) UnitCardAction.UnselectSensor(sensor) else UnitCardAction.SelectSensor(sensor)
                    )
                }
            }
        }
    }
}

@Composable
private fun Heading(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 4.dp),
        color = AppTheme.colors.secondaryText,
        fontSize = BodyTextSize,
        fontWeight = FontWeight.Medium
    )
}

@Composable
private fun CheckRow(text: String, checked: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both the row and the checkbox call onToggle and the box's new value is ignored, so the
        // look always comes from checked.
        Checkbox(checked = checked, onCheckedChange = { onToggle() })
        Text(text = text, color = AppTheme.colors.primaryText, fontSize = BodyTextSize)
    }
}

@Composable
private fun RadioRow(text: String, selected: Boolean, onSelect: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button and the row both select; selecting a type that is already selected sets the
        // same value again.
        RadioButton(selected = selected, onClick = onSelect)
        Text(text = text, color = AppTheme.colors.primaryText, fontSize = BodyTextSize)
    }
}

