/*
 * Shows a checkbox list of the user's units for choosing which appear on monitoring. Units and the
 * starting selection are loaded in a coroutine when the view is built and kept in two state flows
 * that the Compose content collects; toggling a row replaces the checked set. done writes
 * visibility for every loaded unit from that set, then either pops back to an existing root
 * controller or opens the root screen.
 */
package loginscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.presentation.MainActivity
import components.SettingsPage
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
 * The choice of items to monitor: every unit the user sees, checked while it is shown on the
 * monitoring screens (all of them before the first choice). "Done" keeps the choice, then goes
 * back to the root screen, or opens it after a log-in.
 */
class LoginScreenController(args: Bundle) : Controller(args) {

    constructor(unitsShown: Boolean) : this(Bundle().apply { putBoolean(KEY_UNITS_SHOWN, unitsShown) })

    /**
     * Loaded units; empty until the first load finishes.
     */
    private val units = MutableStateFlow<List<AppUnit>>(emptyList())
    /**
     * Ids of checked units, replaced as a whole on each toggle so collectors see a new value.
     */
    private val checked = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * Main-thread scope with a SupervisorJob, cancelled in onDestroy rather than with the view.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val component get() = (activity as MainActivity).appComponent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val session = component.sessionRepository()
        val items = component.itemRepository()
        // Runs on every view creation, reloading units and resetting the selection.
        scope.launch {
            units.value = withContext(Dispatchers.IO) { items.getUnits(false) }
            // With no ids stored under false, every loaded unit starts checked; otherwise the ids
            // stored under true are checked, e.g. none stored and units 1, 2 give {1, 2}.
            checked.value = (if (session.getUnitIds(false).isEmpty()) units.value.map { it.id } else session.getUnitIds(true)).toSet()
        }
        return ComposeView(container.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    val list by units.collectAsState()
                    val chosen by checked.collectAsState()
                    SettingsPage(title = stringResource(R.string.login_choose_items), onBack = { router.handleBack() }) {
                        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                            list.forEach { unit ->
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth().clickable {
                                        // Toggles using the collected set: a checked id is
                                        // removed, an unchecked one added.
                                        checked.value = if (unit.id in chosen) chosen - unit.id else chosen + unit.id
                                    }.padding(horizontal = horizontalPadding)
                                ) {
                                    // A null handler leaves clicks to the row, so the box and the
                                    // row toggle alike.
                                    Checkbox(checked = unit.id in chosen, onCheckedChange = null)
                                    Text(text = unit.name, color = AppTheme.colors.textPrimary)
                                }
                            }
                        }
                        Button(
                            onClick = ::done,
                            modifier = Modifier.fillMaxWidth().padding(horizontalPadding).testTag("done")
                        ) {
                            Text(stringResource(R.string.done))
                        }
                    }
                }
            }
        }
    }

    private fun done() {
        val session = component.sessionRepository()
        // Only loaded units are written; if done runs before loading ends, no visibility changes.
        val ids = units.value.map { it.id }
        session.setUnitsVisibility(ids.filter { it in checked.value }, true)
        session.setUnitsVisibility(ids.filter { it !in checked.value }, false)
        // A controller tagged RootController on the back stack means this screen was pushed over
        // it; without one, the root screen is opened.
        if (router.getControllerWithTag("RootController") != null) router.popController(this)
        else component.navigationHandler().openRootScreen()
    }

    override fun onDestroy() {
        // Cancelling first stops a pending load from writing to the flows after destruction.
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val KEY_UNITS_SHOWN = "unitsShown"
    }
}
