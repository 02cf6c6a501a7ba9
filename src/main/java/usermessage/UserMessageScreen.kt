/*
 * Shows the user's messages on a settings page, with a view model built from the activity's Dagger
 * component. The screen starts the view model when it enters the composition and stops it when it
 * leaves. Each message from the list's callback goes back to the view model as MarkAsRead.
 */
package usermessage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.messages.MessagesList
import app.messages.UserMessagesEvent
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import component.daggerViewModel
import components.SettingsPage

/**
 * The user's messages from the server, inside the settings.
 */
@Composable
fun UserMessageScreen(navController: NavController, onBackPressed: () -> Unit) {
    // The context must be a MainActivity, or the cast throws.
    val component = (LocalContext.current as MainActivity).appComponent
    val viewModel = daggerViewModel { component.userMessagesDependencies().createViewModel() }
    val state by viewModel.state.collectAsState()
    // Keyed on viewModel: Start is sent on entry, and Stop when the screen leaves the composition
    // or the view model changes.
    DisposableEffect(viewModel) {
        viewModel.onUiEvent(UserMessagesEvent.Start)
        onDispose { viewModel.onUiEvent(UserMessagesEvent.Stop) }
    }
    SettingsPage(title = stringResource(R.string.settings_messages), onBack = onBackPressed) {
        MessagesList(state) { message -> viewModel.onUiEvent(UserMessagesEvent.MarkAsRead(message)) }
    }
}
