/*
 * Draws the first screen from the login state: a centred column with the app name and an
 * add-account button, with the policy dialog over it while the state asks for it. It changes no
 * state itself; both buttons send events through onEvent, and the outcome returns through the
 * flow.
 */
package authorization

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.login.LoginEvent
import app.login.LoginState
import ch.twotrack.twotrackgpstracking.R
import kotlinx.coroutines.flow.StateFlow
import theme.AppTheme
import theme.fontSizeTitle
import theme.paddingMedium

/**
 * App name and the "add account" action; the policy dialog while the policy is not accepted.
 */
@Composable
fun AuthorizationScreen(state: StateFlow<LoginState>, onEvent: (LoginEvent) -> Unit) {
    // Each emission of the flow recomposes the screen, so the dialog follows showPolicy.
    val uiState by state.collectAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .padding(paddingMedium),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.app_name),
            color = AppTheme.colors.textPrimary,
            fontSize = fontSizeTitle
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The test tag lets UI tests find this button.
        Button(
            onClick = { onEvent(LoginEvent.AddAccount) },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("add_account")
        ) {
            Text(text = stringResource(R.string.add_account))
        }
    }
    // Drawn after the column so it sits above it; it stays until showPolicy turns false.
    if (uiState.showPolicy) {
        AlertDialog(
            onDismissRequest = {},
            title = { Text(text = stringResource(R.string.privacy_policy)) },
            text = { Text(text = stringResource(R.string.privacy_policy_text)) },
            confirmButton = {
                TextButton(onClick = { onEvent(LoginEvent.AcceptPolicy) }) {
                    Text(text = stringResource(R.string.accept))
                }
            }
        )
    }
}
