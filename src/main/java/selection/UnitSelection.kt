/*
 * State, events and list composable of a unit picker. On every composition UnitSelectionList
 * filters the state's units by access rights and search text. It then shows a spinner, an empty
 * message or a lazy list. Search edits go back through onEvent. How each row looks, and what a tap
 * on it does, is left to itemContent.
 */
package selection

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalberix.wialon.domain.entities.AppUnit

/**
 * Units to choose from, the chosen ones and the search text.
 */
data class UnitSelectionState(
    val units: List<AppUnit> = emptyList(),
    val selectedUnits: List<AppUnit> = emptyList(),
    val query: String = "",
    val isLoading: Boolean = false
)

/**
 * These events are handled by the caller; the list itself sends only QueryChanged.
 */
sealed class UnitSelectionUiEvent {
    data class SelectUnit(val unit: AppUnit, val multiple: Boolean) : UnitSelectionUiEvent()
    data class UnselectUnit(val unit: AppUnit) : UnitSelectionUiEvent()
    /** Marks the units with these ids as chosen. */
    data class SetUnits(val unitIds: List<Long>) : UnitSelectionUiEvent()
    data class QueryChanged(val query: String) : UnitSelectionUiEvent()
    object ScreenClosed : UnitSelectionUiEvent()
}

/**
 * Lists the units the user holds all [requiredRights] on (bits of the unit's access level),
 * filtered by the search text; [emptyTextRes] is shown when none is left.
 */
@Composable
fun UnitSelectionList(
    state: UnitSelectionState,
    onEvent: (UnitSelectionUiEvent) -> Unit,
    showSearch: Boolean,
    requiredRights: Long,
    @StringRes emptyTextRes: Int,
    itemContent: @Composable (AppUnit) -> Unit,
) {
    val units = state.units.filter { unit ->
        val access = unit.userAccessLevel ?: 0L
        // Every required bit must be set: required 0b101 passes access 0b111 but fails 0b011. A
        // null access level counts as 0, so it passes only when requiredRights is 0. Search is a
        // case-insensitive substring match, and an empty query keeps all units.
        access and requiredRights == requiredRights &&
                (state.query.isEmpty() || unit.name.contains(state.query, ignoreCase = true))
    }
    Column(modifier = Modifier.fillMaxSize()) {
        if (showSearch) {
            OutlinedTextField(
                value = state.query,
                onValueChange = { onEvent(UnitSelectionUiEvent.QueryChanged(it)) },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                singleLine = true,
            )
        }
        Box(modifier = Modifier.fillMaxSize()) {
            when {
                // Loading wins over the empty text and the list, even when units are already
                // present.
                state.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                units.isEmpty() -> Text(
                    stringResource(emptyTextRes),
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                )
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Rows are keyed by unit id so their state follows the unit when the list
                    // changes; ids must be unique in the filtered list.
                    items(units, key = { it.id }) { unit -> itemContent(unit) }
                }
            }
        }
    }
}
