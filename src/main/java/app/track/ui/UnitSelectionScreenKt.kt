/*
 * Shows a unit list inside a scaffold whose top bar pops the navigation back stack.
 * UnitSelectionList supplies the rows, filtered by a required-rights mask, and each row's selected
 * state comes from uiState.selectedUnits. Clicks become UnitSelectionUiEvent values sent through
 * handleUiEvent. A new pick is also handed to onUnitSelected and closes the screen. A disposable
 * effect sends ScreenClosed when the composable leaves the composition, whether the user went back
 * or picked a unit.
 */
package app.track.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ch.twotrack.twotrackgpstracking.R
import icons.UnitIcon
import listitem.SelectableListItem
import app.access.AccessFlag as AccessRight
import selection.UnitSelectionList
import selection.UnitSelectionState
import selection.UnitSelectionUiEvent
import theme.AppTheme
import toolbar.AppTopBar
import units.UnitItem
import app.track.model.toUnitItem
import androidx.navigation.NavController

@Composable
fun UnitSelectionScreen(
    navController: NavController,
    uiState: UnitSelectionState,
    handleUiEvent: (UnitSelectionUiEvent) -> Unit,
    onUnitSelected: (UnitItem) -> Unit,
) {
    val scaffoldState = rememberScaffoldState()
    // Tell the caller when the screen leaves the composition
    DisposableEffect(Unit) {
        onDispose {
            handleUiEvent(UnitSelectionUiEvent.ScreenClosed)
        }
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppTopBar(
                stringResource(R.string.reports_object),
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onBackClick = { navController.popBackStack() },
            )
        },
        backgroundColor = AppTheme.colors.background,
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The rights mask is the bitwise OR of the VIEW and EXEC_REPORTS flag values, and the
            // search field is hidden.
            UnitSelectionList(
                uiState,
                handleUiEvent,
                showSearch = false,
                requiredRights = AccessRight.VIEW.value or AccessRight.EXEC_REPORTS.value,
                emptyTextRes = R.string.no_units_for_track,
            ) { item ->
                SelectableListItem(
                    icon = {
                        val iconUrl = item.iconUrl
                        if (iconUrl != null) {
                            // Rows with a null icon URL get an empty icon slot; otherwise the icon
                            // is drawn at 24 with rounded corners.
                            UnitIcon(iconUrl, 24, rounded = true)
                        }
                    },
                    title = item.name,
                    isSelected = uiState.selectedUnits.contains(item),
                    showDivider = false,
                    onClick = {
                        // A selected unit is deselected; otherwise it is picked and the screen closes
                        if (uiState.selectedUnits.contains(item)) {
                            // Deselecting keeps the screen open and does not call onUnitSelected.
                            handleUiEvent(UnitSelectionUiEvent.UnselectUnit(item))
                        } else {
                            handleUiEvent(UnitSelectionUiEvent.SelectUnit(item, false))
                            onUnitSelected(item.toUnitItem())
                            // Popping comes after both calls, so SelectUnit reaches handleUiEvent
                            // before disposal sends ScreenClosed.
                            navController.popBackStack()
                        }
                    },
                )
            }
        }
    }
}
