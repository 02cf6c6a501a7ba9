/*
 * Shows a settings page with one logout button that opens a confirmation dialog; confirming sends
 * AccountListEvent.Logout through handleUiEvent. The result comes back as new state. An effect
 * keyed on isLoggedOut and errorMessage reports any error through onShowError and, once
 * isLoggedOut is true, picks the next screen by accountsLeft. Whether the dialog is shown is local
 * remembered state, seeded once from showLogoutDialog.
 */
package logout

import accountlist.AccountListEvent
import accountlist.AccountListState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import ch.twotrack.twotrackgpstracking.R
import components.SettingsPage
import theme.horizontalPadding

/**
 * Log out of the account, after a confirmation; then [onLogoutSuccess] while accounts remain, or
 * [onNoAccounts].
 */
@Composable
fun LogoutScreen(
    navController: NavController,
    state: AccountListState,
    handleUiEvent: (AccountListEvent) -> Unit,
    onBackPressed: () -> Unit,
    onLogoutSuccess: () -> Unit,
    onNoAccounts: () -> Unit,
    onShowError: (errorMessage: Int) -> Unit,
    onHideError: () -> Unit,
) {
    // The block reruns only when one of the two keys changes, so an error value kept across
    // recompositions is not reported again.
    LaunchedEffect(state.isLoggedOut, state.errorMessage) {
        state.errorMessage?.let(onShowError)
        if (state.isLoggedOut) {
            // Example: accountsLeft 2 calls onLogoutSuccess, while 0 calls onNoAccounts. Any count
            // that is not positive counts as none left.
            if (state.accountsLeft > 0) onLogoutSuccess() else onNoAccounts()
        }
    }
    // remember reads showLogoutDialog only on first composition, so later changes to that state
    // field neither open nor close the dialog.
    var confirming by remember { mutableStateOf(state.showLogoutDialog) }
    SettingsPage(title = stringResource(R.string.settings_logout), onBack = onBackPressed) {
        Button(
            onClick = { confirming = true },
            modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding).testTag("logout")
        ) {
            Text(stringResource(R.string.settings_logout))
        }
    }
    if (confirming) {
        // Every button and a dismiss close the dialog. Only the confirm button also sends the
        // logout event, and it closes the dialog before sending it.
        AlertDialog(
            onDismissRequest = { confirming = false },
            text = { Text(stringResource(R.string.settings_logout_question)) },
            confirmButton = {
                TextButton(onClick = {
                    confirming = false
                    handleUiEvent(AccountListEvent.Logout)
                }) {
                    Text(stringResource(R.string.settings_logout))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirming = false }) {
                    Text(stringResource(R.string.root_close))
                }
            }
        )
    }
}
