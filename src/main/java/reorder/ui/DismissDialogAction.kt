/*
 * Turns a shared visibility flag into a no-argument callback that hides the dialog when invoked.
 */
package reorder.ui

import androidx.compose.runtime.MutableState

internal class DismissDialogAction(private val shouldShowDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        dismiss()
    }

    private fun dismiss() {
        shouldShowDialog.value = false
    }
}
