/*
 * Holds composable lambdas for the search bar's placeholder and icons, so the same instances are
 * passed on every recomposition.
 */
package ui.appbar

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ch.twotrack.twotrackgpstracking.R
import theme.AppTheme
import theme.PlaceholderFontSize

/**
 * The fixed parts of [AppSearchOnPrimaryBar], built once.
 */
object AppSearchOnPrimaryBarSingletons {
    /**
     * Placeholder text in the theme's neutral colour at the placeholder font size.
     */
    val placeholder: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.search),
            color = AppTheme.colors.neutral1,
            fontSize = PlaceholderFontSize
        )
    }

    /**
     * Both icons are tinted with onPrimary and have empty content descriptions.
     */
    val leadingIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Search, contentDescription = "", tint = AppTheme.colors.onPrimary)
    }

    val clearIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "", tint = AppTheme.colors.onPrimary)
    }
}
