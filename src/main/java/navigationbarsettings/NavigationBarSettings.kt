/*
 * Lets the user reorder the account's navigation-bar pages and hide some, using a Compose list
 * backed by a ViewModel. The ViewModel reads the menu from UnitCardView, turns it into rows with a
 * marker row between shown and hidden pages, and exposes them as a StateFlow. The screen turns a
 * long-press drag or an accessibility action into a Move event. The ViewModel then rewrites each
 * listed item's position and visibility, saves the whole menu and rebuilds its rows. The marker
 * row is not draggable; tapping it sets the flag that drives ReorderAlertDialog.
 */
package navigationbarsettings

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import app.events.EventObservable
import app.events.EventType
import app.ui.contracts.UnitCardView
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import components.SettingsPage
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import reorder.ui.ReorderAlertDialog
import reorder.ui.ReorderableItem
import reorder.ui.ReorderableItemInfo
import reorder.ui.moveItem
import theme.AppTheme
import theme.dimensions

/** An entry of the account's menu in the list, named by its menu id (RootPresenter's); [HIDDEN_SECTION] marks where the hidden ones begin. */
data class MenuEntry(override val id: Int, val item: NavigationMenuItem?) : ReorderableItemInfo {
    /**
     * Ids 1 to 5 and 9 have fixed labels. Any other id gets the format string filled in with the
     * id.
     */
    override fun labelFor(context: Context): String = when (id) {
        1 -> context.getString(R.string.settings_page_accounts)
        2 -> context.getString(R.string.root_page_reports)
        3 -> context.getString(R.string.settings_page_notifications)
        4 -> context.getString(R.string.settings_page_hardware_alerts)
        5 -> context.getString(R.string.settings_page_root_support)
        9 -> context.getString(R.string.settings_page_statistics)
        else -> context.getString(R.string.settings_menu_item, id)
    }
}

const val HIDDEN_SECTION = -1

/** The shown pages in their order, then [HIDDEN_SECTION], then the hidden ones. */
data class NavigationBarSettingsState(val items: List<MenuEntry> = emptyList())

sealed class NavigationBarSettingsEvent {
    data class Move(val from: Int, val to: Int) : NavigationBarSettingsEvent()
}

/**
 * The order of the account's pages in the navigation bar and which are hidden (those dragged below
 * the hidden section); a change is stored and the root screen told ([EventType.MENU_UPDATED]).
 */
class NavigationBarSettingsViewModel @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val eventObservable: EventObservable
) : ViewModel() {

    /**
     * Built once from the repository's menu when the ViewModel is created. After that it changes
     * only through handleUiEvent.
     */
    private val mutableState = MutableStateFlow(NavigationBarSettingsState(entries(sessionRepository.getNavigationMenu())))
    val uiState: StateFlow<NavigationBarSettingsState> = mutableState.asStateFlow()

    private fun entries(menu: List<NavigationMenuItem>): List<MenuEntry> {
        // Items with isAvailable false never appear. The rest are sorted by position and then
        // split by isVisible, and both sortedBy and partition keep the order. For example, A at 0
        // visible, B at 1 hidden and C at 2 visible give [A, C, marker, B].
        val (shown, hidden) = menu.filter { it.isAvailable }.sortedBy { it.position }.partition { it.isVisible }
        return shown.map { MenuEntry(it.id, it) } + MenuEntry(HIDDEN_SECTION, null) + hidden.map { MenuEntry(it.id, it) }
    }

    fun handleUiEvent(event: NavigationBarSettingsEvent) {
        when (event) {
            is NavigationBarSettingsEvent.Move -> {
                val entries = mutableState.value.items.toMutableList()
                // A target outside the list is dropped, so an accessibility move up from row 0 or
                // down from the last row does nothing. The marker row itself is never moved.
                if (event.to !in entries.indices || entries[event.from].id == HIDDEN_SECTION) return
                entries.moveItem(event.from, event.to)
                val hiddenFrom = entries.indexOfFirst { it.id == HIDDEN_SECTION }
                // Each item's new position is its index in the whole list, marker included, so
                // hidden positions skip one number. For example, [A, C, marker, B] gives A 0, C 1
                // and B 3, with B hidden. The marker has no item and is left out.
                val changed = entries.mapIndexedNotNull { index, entry ->
                    entry.item?.copy(position = index, isVisible = index < hiddenFrom)
                }.associateBy { it.id }
                // The changes are merged by id into a fresh read of the stored menu, so
                // unavailable items, which the list never shows, are saved unchanged.
                val menu = sessionRepository.getNavigationMenu().map { changed[it.id] ?: it }
                sessionRepository.saveNavigationMenu(menu)
                // The state is rebuilt from the saved menu rather than from the moved list, so it
                // passes through the same filter and sort as at start.
                mutableState.value = NavigationBarSettingsState(entries(menu))
                // This is posted after the save, so a listener that rereads the menu sees the new
                // order.
                eventObservable.post(EventType.MENU_UPDATED)
            }
        }
    }
}

/**
 * The pages as a list that is reordered by dragging a row after a long press (or by the rows'
 * accessibility actions); rows dragged below "Hidden" leave the navigation bar.
 */
@Composable
fun NavigationBarSettingsScreen(
    navController: NavController,
    state: NavigationBarSettingsState,
    handleUiEvent: (NavigationBarSettingsEvent) -> Unit,
) {
    val showInfo = remember { mutableStateOf(false) }
    // Row height in pixels, the unit that drag offsets arrive in, used to turn a drag distance
    // into a number of rows.
    val rowHeight = with(LocalDensity.current) { dimensions.itemHeight.toPx() }
    val moveUp = stringResource(R.string.settings_move_up)
    val moveDown = stringResource(R.string.settings_move_down)
    SettingsPage(title = stringResource(R.string.settings_navigation_bar), onBack = { navController.popBackStack() }) {
        LazyColumn {
            itemsIndexed(state.items) { index, entry ->
                if (entry.id == HIDDEN_SECTION) {
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { showInfo.value = true }.padding(horizontal = dimensions.superPadding, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(stringResource(R.string.settings_hidden_pages), color = AppTheme.colors.secondaryText, modifier = Modifier.weight(1f))
                        Icon(Icons.Outlined.Info, contentDescription = null, tint = AppTheme.colorScheme.iconTintColor)
                    }
                } else {
                    // Running total of vertical drag in pixels for the current gesture, reset at
                    // each drag start.
                    var dragged = 0f
                    ReorderableItem(
                        entry,
                        Modifier
                            .pointerInput(index) {
                                // On release, the row count is the drag distance divided by the
                                // row height, rounded. With a 48-pixel row, a 130-pixel drag down
                                // gives 2.7, which rounds to 3, so row 1 targets row 4. The result
                                // is clamped to the list, and a zero move sends nothing.
                                // pointerInput is keyed on index so the handler restarts with the
                                // row's new index after a reorder.
                                detectDragGesturesAfterLongPress(
                                    onDragStart = { dragged = 0f },
                                    onDragEnd = {
                                        val to = (index + (dragged / rowHeight).roundToInt()).coerceIn(0, state.items.lastIndex)
                                        if (to != index) handleUiEvent(NavigationBarSettingsEvent.Move(index, to))
                                    }
                                ) { change, amount ->
                                    change.consume()
                                    // Only the vertical component counts. Consuming the change
                                    // keeps other handlers, such as the list's scroll, from acting
                                    // on it.
                                    dragged += amount.y
                                }
                            }
                            .semantics {
                                // Each action returns true to report that it was handled. The
                                // ViewModel ignores index - 1 at the top and index + 1 past the
                                // end.
                                customActions = listOf(
                                    CustomAccessibilityAction(moveUp) { handleUiEvent(NavigationBarSettingsEvent.Move(index, index - 1)); true },
                                    CustomAccessibilityAction(moveDown) { handleUiEvent(NavigationBarSettingsEvent.Move(index, index + 1)); true }
                                )
                            }
                    )
                }
            }
        }
    }
    // Drawn outside the page and driven by the showInfo flag that the hidden-section row sets.
    ReorderAlertDialog(showInfo)
}
