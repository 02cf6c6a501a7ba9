/*
 * Holds ready-made composable lambdas for the settings area. They cover a title text, a top app
 * bar built on that title with theme colors, and a caption for disabled notifications. A full
 * SettingsScreen is also included, wired with a new nav controller, default state and handlers
 * that ignore input.
 */
package app.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.rememberNavController
import ch.twotrack.twotrackgpstracking.R
import theme.AppTheme
import theme.AppTypography
import theme.horizontalPadding

object SettingsScreenLambdas {

    val navigationTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.navigation_settings))
    }

    /**
     * Reuses navigationTitle as the bar's title slot; window insets and elevation come from
     * AppBarDefaults rather than fixed values.
     */
    val listItemContent: @Composable () -> Unit = {
        TopAppBar(
            title = navigationTitle,
            windowInsets = AppBarDefaults.topAppBarWindowInsets,
            backgroundColor = AppTheme.colors.primary,
            contentColor = AppTheme.colors.secondary,
            elevation = AppBarDefaults.TopAppBarElevation
        )
    }

    /**
     * The LazyItemScope receiver limits this to use as an item inside a lazy list; padding is
     * horizontal only, using the shared theme inset.
     */
    val disabledNotificationContent: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_notifications_disabled),
            modifier = Modifier.padding(start = horizontalPadding, end = horizontalPadding),
            color = AppTheme.colors.disabledText,
            style = AppTypography.caption
        )
    }

    // Settings screen with a fresh nav controller and the default state
    val settingsSectionContent: @Composable () -> Unit = {
        SettingsScreen(
            navController = rememberNavController(),
            state = SettingsState(),
            handleUiEvent = {},
            onHideBadge = {}
        )
    }
}
