/*
 * Drives a login screen by exposing a read-only LoginState flow and routing UI events from
 * processEvent to private handlers. Adding an account runs a use case behind the loginInProgress
 * guard and calls openLoginMode(true) on success. Hash login chains the hash use case with a
 * follow-up task and calls showLoginScreen only when both succeed. Accepting the policy runs a
 * task, hides the policy and then starts the account flow.
 */
package app.login

import androidx.lifecycle.ViewModel
import app.account.AddAccountUseCase
import app.account.LoginWithAuthHashUseCase
import app.alert.Navigator
import app.background.ResetSessionTask
import app.background.SaveBatchInteractor
import app.background.SessionFlagTask
import com.jalberix.wialon.domain.entities.AppAccount
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class LoginViewModel(
    private val addAccount: AddAccountUseCase,
    private val loginWithAuthHash: LoginWithAuthHashUseCase,
    private val doPostInitialization: SaveBatchInteractor,
    private val setPolicyAccepted: ResetSessionTask,
    private val getIsPolicyAccepted: SessionFlagTask,
    private val appNavigator: Navigator
) : ViewModel() {

    /**
     * Only this class writes the state; observers read it through the read-only state property.
     */
    private val mutableState = MutableStateFlow(LoginState())
    /**
     * Stops AddAccount events from overlapping: the flag is set before the use case starts and
     * cleared in both the failure and success callbacks, so events that arrive while a request is
     * pending are ignored.
     */
    private var loginInProgress = false
    val state: StateFlow<LoginState> = mutableState.asStateFlow()

    fun check() {
            // Compiled-in value is empty, so no policy has to be accepted
            if("".isEmpty()) mutableState.update { it.copy(showPolicy = false) }
            else getIsPolicyAccepted.execute { result ->
                result.fold(
                    {},
                    { accepted ->
                        mutableState.update {
                            // The policy is shown exactly when the task reports it as not
                            // accepted; a failure result leaves the state unchanged.
                            it.copy(showPolicy = !accepted)
                        }
                    }
                )
            }
    }

    private fun addAccount() {
        if (!loginInProgress) {
            loginInProgress = true
            addAccount.execute { result ->
                result.fold(
                    onFailure = {
                        loginInProgress = false
                    },
                    onSuccess = { account: AppAccount ->
                        appNavigator.openLoginMode(true)
                        loginInProgress = false
                    }
                )
            }
        }
    }

    private fun loginWithHash(hash: String) {
        // The follow-up task starts only after the hash login succeeds, and navigation happens
        // only after that task also succeeds.
        loginWithAuthHash.invoke(
            hash
        ).execute { result ->
            result.fold(
                onFailure = { error ->

                },
                onSuccess = { session ->
                    doPostInitialization.execute { result ->
                        result.fold(
                            onSuccess = { appNavigator.showLoginScreen() },
                            onFailure = {}
                        )
                    }
                }
            )
        }
    }

    fun processEvent(uiEvent: LoginEvent) {
        when (uiEvent) {
            is LoginEvent.LoginWithHash -> {
                loginWithHash(uiEvent.hash)
            }
            LoginEvent.AddAccount -> {
                addAccount()
            }

            LoginEvent.AcceptPolicy -> {
                // The callback ignores the result, so hiding the policy and starting addAccount do
                // not depend on whether this task succeeds.
                setPolicyAccepted.execute { }
                mutableState.update { it.copy(showPolicy = false) }
                // The loginInProgress guard still applies here, so accepting while an add is
                // pending starts nothing new.
                addAccount()
            }
        }

    }
}
