/*
 * Draws a Material top bar in the theme's primary colours, with optional back and settings buttons
 * that call the given callbacks.
 */
package ui.appbar

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import theme.AppTheme

/**
 * The app's top bar: title, an optional back arrow and an optional settings action.
 */
@Composable
fun AppBar(
    title: String,
    navigationIcon: Boolean,
    actions: Boolean,
    elevation: Int,
    onBack: () -> Unit,
    onGoToSettings: () -> Unit,
) {
    // Elevation arrives as a plain Int and is read as dp.
    TopAppBar(
        title = { Text(text = title) },
        navigationIcon = if (navigationIcon) {
            { IconButton(onClick = onBack) { Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "") } }
        } else {
            // With null the bar gets no navigation icon slot at all.
            null
        },
        actions = {
            if (actions) {
                // The actions lambda is always passed; it only emits the settings button when
                // actions is true.
                IconButton(onClick = onGoToSettings) { Icon(imageVector = Icons.Filled.Settings, contentDescription = "") }
            }
        },
        backgroundColor = AppTheme.colors.primary,
        contentColor = AppTheme.colors.onPrimary,
        elevation = elevation.dp
    )
}
