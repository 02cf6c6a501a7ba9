package ui.textfield

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ch.twotrack.twotrackgpstracking.R
import q0.a_2
import r0.d_2
import r0.i_2
import ui.theme.AppTheme
import ui.theme.IconTint
import ui.theme.PlaceholderFontSize

/**
 * Each composable lambda is built once and held here, so callers pass the same instance on every
 * recomposition.
 */
object AppSearchTextFieldSingletons {
    val searchLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.search),
            color = AppTheme.colors.neutral1,
            fontSize = PlaceholderFontSize
        )
    }

    val leadingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = i_2.a(a_2.a_3.a),
            contentDescription = "",
            tint = IconTint
        )
    }

    val trailingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = d_2.a(a_2.a_3.a),
            contentDescription = "",
            tint = IconTint
        )
    }

    /**
     * Fixed empty text with no-op callbacks, so typing and the cross button never change this
     * field.
     */
    val searchField: @Composable () -> Unit = {
        AppSearchTextField(
            text = "",
            onTextChanged = { _ -> },
            onCrossButtonClick = { }
        )
    }
}
