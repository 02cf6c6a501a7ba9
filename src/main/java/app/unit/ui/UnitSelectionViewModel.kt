/*
 * Loads the user's units once, sorted by lowercased name. It keeps them in one state flow that the
 * screen observes, together with the chosen units, the search query and the loading flag. UI
 * events change only the selection and the query. Ids set before the units arrive are held and
 * applied when loading ends, so an early preset selection is not lost.
 */
package app.unit.ui

import androidx.lifecycle.ViewModel
import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.ItemRepository
import com.jalberix.wialon.domain.entities.AppUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import selection.UnitSelectionState
import selection.UnitSelectionUiEvent
import javax.inject.Inject

/**
 * The unit list of a selection screen: loads the user's units and keeps which are chosen.
 */
class UnitSelectionViewModel @Inject constructor(
    private val itemRepository: ItemRepository
) : ViewModel() {

    private val state = MutableStateFlow(UnitSelectionState(isLoading = true))
    val uiStateFlow: StateFlow<UnitSelectionState> = state.asStateFlow()

    /**
     * Ids from a SetUnits event received while loading. A successful load applies them and then
     * clears them.
     */
    private var pendingIds: List<Long>? = null

    init {
        LoadUnits(itemRepository).execute { result ->
            result.fold(
                { state.update { it.copy(isLoading = false) } },
                { units ->
                    state.update { current ->
                        val ids = pendingIds
                        // When ids are pending, the loaded units with those ids become the
                        // selection, replacing any choice made while loading.
                        current.copy(
                            units = units,
                            isLoading = false,
                            selectedUnits = if (ids != null) units.filter { it.id in ids } else current.selectedUnits
                        )
                    }
                    pendingIds = null
                }
            )
        }
    }

    fun handleUiEvent(event: UnitSelectionUiEvent) {
        when (event) {
            is UnitSelectionUiEvent.SelectUnit -> state.update {
                // Multiple mode appends the unit to the selection; single mode makes it the only
                // chosen unit.
                it.copy(selectedUnits = if (event.multiple) it.selectedUnits + event.unit else listOf(event.unit))
            }
            is UnitSelectionUiEvent.UnselectUnit -> state.update { it.copy(selectedUnits = it.selectedUnits - event.unit) }
            is UnitSelectionUiEvent.SetUnits -> state.update { current ->
                // Units that are not loaded yet are chosen once they arrive.
                if (current.isLoading) pendingIds = event.unitIds
                // While loading, only units already loaded can match; the other ids wait in
                // pendingIds.
                current.copy(selectedUnits = current.units.filter { it.id in event.unitIds })
            }
            is UnitSelectionUiEvent.QueryChanged -> state.update { it.copy(query = event.query) }
            // Closing the screen resets only the query; the selection stays.
            UnitSelectionUiEvent.ScreenClosed -> state.update { it.copy(query = "") }
        }
    }

    private class LoadUnits(private val itemRepository: ItemRepository) : UseCase<List<AppUnit>>() {
        override suspend fun execute(): Either<Failure, List<AppUnit>> =
            right(itemRepository.getUnits(false).sortedBy { it.name.lowercase() })
    }
}
