/*
 * Compose layouts for settings screens. SettingsPage stacks the app bar above the caller's content
 * on the theme background, and SwitchRow is one toggle line for such a column. SwitchRow keeps no
 * state of its own: the caller holds checked and must update it from onCheckedChange, or the
 * switch will not move.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import theme.AppTheme
import theme.horizontalPadding
import ui.appbar.AppBar

/**
 * A settings page: top bar with a back arrow, then [content].
 */
@Composable
fun SettingsPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxSize().background(AppTheme.colors.background)) {
        // onBack goes to the bar, and onGoToSettings gets an empty lambda, so that callback does
        // nothing on these pages.
        AppBar(
            title = title,
            navigationIcon = true,
            actions = false,
            elevation = 4,
            onBack = onBack,
            onGoToSettings = {}
        )
        // content runs in this Column's ColumnScope, so its children stack below the bar and can
        // use weight or align.
        content()
    }
}

/**
 * A labelled on/off switch row.
 */
@Composable
fun SwitchRow(text: String, checked: Boolean, tag: String = text, onCheckedChange: (Boolean) -> Unit) {
    // A click anywhere on the row reports the opposite of checked, the same value the Switch
    // reports. The tag defaults to the label so tests can find the row by its text. Because
    // padding comes after clickable, the padded area is clickable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(!checked) }
            .testTag(tag)
            .padding(horizontal = horizontalPadding, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width left over after the Switch, which keeps the
        // switch at the end.
        Text(text = text, color = AppTheme.colors.textPrimary, modifier = Modifier.weight(1f))
        // The Switch sends its changes through the same callback as the row click.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
