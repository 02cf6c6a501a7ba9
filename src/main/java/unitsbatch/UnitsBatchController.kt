/*
 * Builds a list of location lines for the given unit ids and lets the user share them as one text.
 * The ids come from the args Bundle. onCreateView injects the repositories, loads the lines on the
 * IO dispatcher and publishes them through the locations flow, which the Compose screen collects.
 * The share button joins the current lines with newlines and hands them to shareIntentHelper. The
 * coroutine scope lives until onDestroy cancels it.
 */
package unitsbatch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.alert.ShareIntentHelper
import app.ui.contracts.ItemRepository
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import components.SettingsPage
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theme.AppTheme
import theme.horizontalPadding

/**
 * Shares the locations of the chosen units: lists each unit with its last position and sends them
 * as text through the share chooser.
 */
class UnitsBatchController(args: Bundle) : Controller(args) {

    constructor(unitIds: LongArray) : this(Bundle().apply { putLongArray(KEY_UNIT_IDS, unitIds) })

    @Inject
    lateinit var itemRepository: ItemRepository

    @Inject
    lateinit var shareIntentHelper: ShareIntentHelper

    /**
     * Missing ids give an empty array, so no lines load and the share button stays disabled.
     */
    private val unitIds: LongArray = args.getLongArray(KEY_UNIT_IDS) ?: LongArray(0)
    /**
     * Starts empty, which keeps the share button disabled until the lines arrive.
     */
    private val locations = MutableStateFlow<List<String>>(emptyList())
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope; onDestroy cancels the
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        (activity as MainActivity).appComponent.inject(this)
        scope.launch {
            // describe runs once per id on IO and keeps the order of the ids; the result is
            // assigned back on the main dispatcher.
            locations.value = withContext(Dispatchers.IO) { unitIds.map { describe(it) } }
        }
        return ComposeView(container.context).apply {
            // Disposes the composition when the lifecycle of the view tree is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    val lines by locations.collectAsState()
                    UnitsBatchScreen(lines, onBack = { router.popController(this@UnitsBatchController) }) {
                        shareIntentHelper.shareLocation(lines.joinToString("\n"))
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun describe(unitId: Long): String {
        val name = itemRepository.getUnit(unitId).name
        val position = itemRepository.getUnitState(unitId).position ?: return name
        // Example: a unit "Truck" at 47.5, 8.25 gives "Truck: 47.500000, 8.250000". Locale.US
        // keeps the decimal point a dot whatever the device language, and a unit with no position
        // gives its name alone.
        return String.format(Locale.US, "%s: %.6f, %.6f", name, position.latitude, position.longitude)
    }

    private companion object {
        const val KEY_UNIT_IDS = "UnitIds"
    }
}

@Composable
private fun UnitsBatchScreen(lines: List<String>, onBack: () -> Unit, onShare: () -> Unit) {
    SettingsPage(title = stringResource(R.string.popup_share_location), onBack = onBack) {
        // Weight 1 lets the list take the remaining height, so the button stays below it.
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(lines) { line ->
                Text(
                    text = line,
                    color = AppTheme.colors.textPrimary,
                    modifier = Modifier.padding(horizontal = horizontalPadding, vertical = 8.dp)
                )
            }
        }
        Button(
            onClick = onShare,
            enabled = lines.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(horizontalPadding).testTag("share")
        ) {
            Text(stringResource(R.string.popup_share_location))
        }
    }
}
