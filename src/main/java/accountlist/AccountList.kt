package accountlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.account.AccountApi
import ch.twotrack.twotrackgpstracking.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.contracts.UnitCardView
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

enum class SettingsDialog {
    SHOW_LOGOUT
}

/**
 * The logout screen: whether the settings asked for the logout dialog, and the outcome.
 */
data class AccountListState(
    val showLogoutDialog: Boolean = false,
    val isLoggedOut: Boolean = false,
    /** Accounts still saved after the logout; none leads back to the first screen. */
    val accountsLeft: Int = 0,
    val errorMessage: Int? = null
)

sealed class AccountListEvent {
    object Logout : AccountListEvent()
}

class AccountListViewModel @Inject constructor(
    private val sessionRepository: UnitCardView,
    private val accountApi: AccountApi
) : ViewModel() {

    private val mutableState = MutableStateFlow(AccountListState())
    val uiState: StateFlow<AccountListState> = mutableState.asStateFlow()

    fun setDialogVisible(dialog: SettingsDialog, visible: Boolean) {
        when (dialog) {
            SettingsDialog.SHOW_LOGOUT -> if (mutableState.value.showLogoutDialog != visible) {
                mutableState.update { it.copy(showLogoutDialog = visible) }
            }
        }
    }

    fun handleUiEvent(event: AccountListEvent) {
        when (event) {
            AccountListEvent.Logout -> viewModelScope.launch {
                // The server's session ends first; a failed call keeps the account logged in.
                val ended = try {
                    withContext(Dispatchers.IO) { accountApi.logout() }
                    true
                } catch (e: Exception) {
                    false
                }
                if (ended) {
                    // The account leaves the device; the others stay listed.
                    val left = sessionRepository.getAccounts() - sessionRepository.getCurrentAccount().second
                    sessionRepository.setAccounts(left)
                    sessionRepository.logout("user", true)
                    mutableState.update { it.copy(showLogoutDialog = false, isLoggedOut = true, accountsLeft = left.size) }
                } else {
                    mutableState.update { it.copy(errorMessage = R.string.settings_logout_error) }
                }
            }
        }
    }
}
