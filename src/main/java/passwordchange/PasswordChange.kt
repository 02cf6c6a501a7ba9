/*
 * Holds a password-change form in a view model and renders it with Compose. The screen sends each
 * keystroke and the save tap as a PasswordChangeEvent to handleUiEvent. The view model folds them
 * into a PasswordChangeState held in a StateFlow, which the caller passes back to the screen as
 * state. Saving calls PasswordApi on the IO dispatcher and then records success or failure,
 * clearing both fields only on success.
 */
package passwordchange

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import app.settings.SettingsEvent
import ch.twotrack.twotrackgpstracking.R
import components.SettingsPage
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theme.AppTheme
import theme.horizontalPadding

/**
 * The tracking server's password change for the logged-in account.
 */
interface PasswordApi {
    /**
     * Called on the IO dispatcher by the view model; any exception it throws counts as a failed
     * change.
     */
    fun changePassword(oldPassword: String, newPassword: String)
}

/**
 * After a save exactly one of isChanged and isError is true, and editing either field clears both
 * again.
 */
data class PasswordChangeState(
    val oldPassword: String = "",
    val newPassword: String = "",
    val isSaving: Boolean = false,
    val isChanged: Boolean = false,
    val isError: Boolean = false
)

sealed class PasswordChangeEvent {
    data class OldPassword(val value: String) : PasswordChangeEvent()
    data class NewPassword(val value: String) : PasswordChangeEvent()
    object Save : PasswordChangeEvent()
}

class AccountSelectionViewModel @Inject constructor(
    private val passwordApi: PasswordApi
) : ViewModel() {

    /**
     * Only the view model writes this flow; screens read it through the read-only uiState.
     */
    private val mutableState = MutableStateFlow(PasswordChangeState())
    val uiState: StateFlow<PasswordChangeState> = mutableState.asStateFlow()

    fun handleUiEvent(event: PasswordChangeEvent) {
        when (event) {
            is PasswordChangeEvent.OldPassword -> mutableState.update { it.copy(oldPassword = event.value, isError = false, isChanged = false) }
            is PasswordChangeEvent.NewPassword -> mutableState.update { it.copy(newPassword = event.value, isError = false, isChanged = false) }
            PasswordChangeEvent.Save -> save()
        }
    }

    /**
     * Runs the change at most once at a time and never with an empty new password; an empty old
     * password is still sent.
     */
    private fun save() {
        // The request uses a snapshot of the passwords taken at the tap, even if the user keeps
        // typing while it runs.
        val state = mutableState.value
        if (state.isSaving || state.newPassword.isEmpty()) return
        // isSaving is set before the coroutine starts, so a Save handled right after this one is
        // rejected by the guard above.
        mutableState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            // Any Exception from the call becomes false; its message is not kept.
            val changed = try {
                withContext(Dispatchers.IO) { passwordApi.changePassword(state.oldPassword, state.newPassword) }
                true
            } catch (e: Exception) {
                false
            }
            mutableState.update {
                // On success both fields are emptied; on failure the current text (it, not the
                // snapshot) is kept. For example, typing "ab" while a save of "a" fails leaves
                // "ab" in the field.
                it.copy(isSaving = false, isChanged = changed, isError = !changed, oldPassword = if (changed) "" else it.oldPassword,
                    newPassword = if (changed) "" else it.newPassword)
            }
        }
    }
}

@Composable
fun PasswordChangeScreen(
    navController: NavController,
    state: PasswordChangeState,
    handleUiEvent: (PasswordChangeEvent) -> Unit,
    settingsHandleUiEvent: (SettingsEvent) -> Unit,
) {
    // Back pops the navigation stack; the form state stays in the view model.
    SettingsPage(title = stringResource(R.string.settings_password), onBack = { navController.popBackStack() }) {
        OutlinedTextField(
            value = state.oldPassword,
            onValueChange = { handleUiEvent(PasswordChangeEvent.OldPassword(it)) },
            label = { Text(stringResource(R.string.settings_old_password)) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding).testTag("old_password")
        )
        OutlinedTextField(
            value = state.newPassword,
            onValueChange = { handleUiEvent(PasswordChangeEvent.NewPassword(it)) },
            label = { Text(stringResource(R.string.settings_new_password)) },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding).testTag("new_password")
        )
        Spacer(modifier = Modifier.height(16.dp))
        // enabled repeats the guard in save, so the button is off while saving or while the new
        // password is empty.
        Button(
            onClick = { handleUiEvent(PasswordChangeEvent.Save) },
            enabled = !state.isSaving && state.newPassword.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding)
        ) {
            Text(stringResource(R.string.settings_save))
        }
        // The result text shows only after a save has finished and until the next edit clears both
        // flags.
        if (state.isChanged || state.isError) {
            Text(
                text = stringResource(if (state.isChanged) R.string.settings_password_changed else R.string.settings_password_error),
                color = AppTheme.colors.secondaryText,
                modifier = Modifier.padding(horizontal = horizontalPadding, vertical = 8.dp)
            )
        }
    }
}
