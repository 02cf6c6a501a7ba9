/*
 * Shared composable slots for the reorder dialog: an OK button label and the hidden-section
 * placeholder text, both read from string resources.
 */
package reorder.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ch.twotrack.twotrackgpstracking.R

internal object AlertDialogComposables {
    /**
     * The RowScope receiver lets this be passed straight into a TextButton content slot.
     */
    val okButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.ok))
    }

    val hiddenPlaceholderContent: @Composable () -> Unit = {
        Text(text = stringResource(R.string.navigation_menu_hidden_section_placeholder_title))
    }
}
