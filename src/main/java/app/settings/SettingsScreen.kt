/*
 * Builds the settings root list and the thanks screen shown after feedback, as Compose UI driven
 * by a SettingsState and a callback into the view model. Entering the list sends a Refresh event
 * once, so the unread count for the messages badge is reloaded. Each radio row sends its mode
 * number as an event, and the state that comes back decides which row is selected. The route
 * entries navigate straight through the NavController. The thanks button first sends Close and
 * only then pops the back stack.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.activity.compose.BackHandler
import androidx.compose.material.Badge
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.navigation.NavController
import ch.twotrack.twotrackgpstracking.R
import theme.AppTheme
import theme.AppTypography
import theme.horizontalPadding

/**
 * Each pair is a navigation route and the string resource of its title, listed in display order.
 * The route is also used as the row's test tag, and "graph_user_message" is matched by name below
 * to decide where the badge goes.
 */
private val settingsEntries = listOf(
    "graph_map_settings" to R.string.settings_map,
    "screen_navigation_bar_settings" to R.string.settings_navigation_bar,
    "graph_unit_card_configuration" to R.string.settings_unit_card,
    "screen_unit_info_tab_settings" to R.string.settings_unit_info_tabs,
    "screen_password_change" to R.string.settings_password,
    "graph_user_message" to R.string.settings_messages,
    "graph_faq" to R.string.feedback,
    "screen_logout" to R.string.settings_logout
)

/**
 * The settings root: theme, keep-screen-on, and the entries that open the other settings screens.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    state: SettingsState,
    handleUiEvent: (SettingsEvent) -> Unit,
    onHideBadge: () -> Unit,
) {
    // This is read again on every recomposition, so the warning row appears or disappears once the
    // screen recomposes after the permission changes.
    val notificationsEnabled = NotificationManagerCompat.from(LocalContext.current).areNotificationsEnabled()
    // The key Unit runs this only once per time the screen enters composition, not on every state
    // change, so returning to the list reloads the unread count.
    LaunchedEffect(Unit) { handleUiEvent(SettingsEvent.Refresh) }
    // Back on the list leaves the settings page ([onHideBadge] is the root's navigateBack).
    BackHandler(onBack = onHideBadge)
    Column(modifier = Modifier.fillMaxSize().background(AppTheme.colors.background)) {
        SettingsScreenLambdas.listItemContent()
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            if (!notificationsEnabled) {
                // This row is added only while the app's notifications are turned off.
                item(content = SettingsScreenLambdas.disabledNotificationContent)
            }
            item { SectionTitle(R.string.settings_theme) }
            // The mode index is both the position in the label list and the value stored in state.
            // For example, the third row (index 2, dark) is selected when darkMode is 2, and
            // tapping it sends SetDarkMode(2).
            items(3) { mode ->
                OptionRow(
                    text = stringResource(listOf(R.string.settings_theme_system, R.string.settings_theme_light, R.string.settings_theme_dark)[mode]),
                    selected = state.darkMode == mode,
                    tag = "dark_mode_$mode"
                ) { handleUiEvent(SettingsEvent.SetDarkMode(mode)) }
            }
            item { SectionTitle(R.string.settings_keep_screen_on) }
            // Same pattern as the theme rows, with keep-screen-on modes 0 while charging, 1 always
            // and 2 never.
            items(3) { mode ->
                OptionRow(
                    text = stringResource(listOf(R.string.settings_keep_screen_charging, R.string.settings_keep_screen_always, R.string.settings_keep_screen_never)[mode]),
                    selected = state.blockScreenMode == mode,
                    tag = "block_screen_$mode"
                ) { handleUiEvent(SettingsEvent.SetBlockScreenMode(mode)) }
            }
            item { Divider() }
            // The row index only picks the pair; what gets navigated to is the route string
            // itself.
            items(settingsEntries.size) { index ->
                val (route, title) = settingsEntries[index]
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { navController.navigate(route) }
                        .testTag(route)
                        .padding(horizontal = horizontalPadding, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight of 1f lets the title take the remaining width, which pushes the
                    // badge to the row's end.
                    Text(text = stringResource(title), color = AppTheme.colors.textPrimary, modifier = Modifier.weight(1f))
                    // A badge appears only on the messages entry and only for a positive count, so
                    // zero unread shows nothing.
                    if (route == "graph_user_message" && state.unreadMessages > 0) {
                        Badge { Text(state.unreadMessages.toString()) }
                    }
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(title: Int) {
    Text(
        text = stringResource(title),
        color = AppTheme.colors.secondaryText,
        style = AppTypography.caption,
        modifier = Modifier.padding(start = horizontalPadding, end = horizontalPadding, top = 16.dp, bottom = 4.dp)
    )
}

@Composable
private fun OptionRow(text: String, selected: Boolean, tag: String, onClick: () -> Unit) {
    // The same onClick is given to the row and to the RadioButton, so tapping either the label or
    // the button sends the same event.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .testTag(tag)
            .padding(horizontal = horizontalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = onClick)
        Text(text = text, color = AppTheme.colors.textPrimary)
    }
}

/**
 * Thanks for the feedback, with a button that goes back.
 */
@Composable
fun ThanksScreen(
    navController: NavController,
    onEvent: (SettingsEvent) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(AppTheme.colors.background).padding(horizontal = horizontalPadding),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.settings_thanks),
            color = AppTheme.colors.textPrimary,
            modifier = Modifier.padding(vertical = 24.dp)
        )
        // Close clears showBadge in the view model before the screen leaves the back stack.
        Button(
            onClick = {
                onEvent(SettingsEvent.Close)
                navController.popBackStack()
            },
            content = ThanksScreenLambdas.buttonContent
        )
    }
}
