/*
 * Holds composable lambdas created once as object properties: empty row content, and a sample app
 * bar with title, navigation icon and actions.
 */
package ui.appbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object AppBarSingletons {
    val emptyAppBarContent: @Composable RowScope.() -> Unit = {}

    val appBarWithActionsContent: @Composable () -> Unit = {
        AppBar(
            title = "App Bar",
            navigationIcon = true,
            actions = true,
            elevation = 5,
            onBack = {},
            onGoToSettings = {},
        )
    }
}
