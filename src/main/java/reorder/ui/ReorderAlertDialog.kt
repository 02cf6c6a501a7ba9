/*
 * Shows an informational dialog only while the shared flag is true; tapping outside and pressing
 * OK both clear the flag, which removes the dialog on the next recomposition.
 */
package reorder.ui

import androidx.compose.material.AlertDialog
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun ReorderAlertDialog(shouldShowDialog: MutableState<Boolean>) {
    if (shouldShowDialog.value) {
        // Both callbacks are remembered and keyed on the state object, so a recomposition keeps
        // the same instance unless a different state is passed in.
        AlertDialog(
            onDismissRequest = remember(shouldShowDialog) { DismissDialogAction(shouldShowDialog) },
            confirmButton = {
                TextButton(
                    onClick = remember(shouldShowDialog) { DismissDialogAction(shouldShowDialog) },
                    content = AlertDialogComposables.okButtonContent
                )
            },
            text = AlertDialogComposables.hiddenPlaceholderContent
        )
    }
}
