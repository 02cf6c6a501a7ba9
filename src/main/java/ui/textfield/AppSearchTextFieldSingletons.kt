/*
 * Holds reusable composable lambdas stored as properties of a singleton object: a localized search
 * placeholder, search and close icons, and a sample AppSearchTextField. Each property is created
 * once, so every caller gets the same lambda instance rather than a fresh one per composition.
 */
package ui.textfield

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ch.twotrack.twotrackgpstracking.R
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import theme.AppTheme
import theme.IconTint
import theme.PlaceholderFontSize

object AppSearchTextFieldSingletons {
    /**
     * The string resource and the AppTheme color are read when the lambda is composed, so the text
     * follows the current locale and theme.
     */
    val searchLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.search),
            color = AppTheme.colors.neutral1,
            fontSize = PlaceholderFontSize
        )
    }

    val leadingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = "",
            tint = IconTint
        )
    }

    /**
     * Uses the same IconTint as the leading icon, so both icons always share one tint.
     */
    val trailingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "",
            tint = IconTint
        )
    }

    /**
     * A sample with its text fixed to an empty string; both callbacks discard their input, so the
     * shown text never changes.
     */
    val searchField: @Composable () -> Unit = {
        AppSearchTextField(
            text = "",
            onTextChanged = { _ -> },
            onCrossButtonClick = { }
        )
    }
}
