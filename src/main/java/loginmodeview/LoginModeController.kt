/*
 * Hosts a Compose log-in screen in a Conductor controller, choosing its content from the mode
 * stored in the args. The active form collects a name and password and hands them to logIn, which
 * fetches a hash off the main thread and sends it to the view model as LoginWithHash. List mode
 * sends saved account keys the same way, or sends AddAccount. Both the view model and the
 * component come from the host MainActivity, so the controller works only while attached to it.
 */
package loginmodeview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.login.LoginEvent
import app.login.LoginViewModel
import app.remote.RemoteException
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loginmode.LoginMode
import mapconfig.ScopeHolder
import theme.AppTheme
import theme.fontSizeTitle
import theme.paddingMedium

/**
 * The log-in screen. In [LoginMode.ACTIVE_LOGIN] it asks for the user name and password, gets the
 * account's authorization hash from the server and logs in with it (the server's refusal is shown);
 * in [LoginMode.LIST] it lists the accounts saved on the device (a tap logs in with its key) and
 * offers to add an account.
 */
class LoginModeController(args: Bundle) : Controller(args) {

    /**
     * The mode travels as its name string, so it survives the controller being rebuilt from args.
     */
    constructor(mode: LoginMode) : this(Bundle().apply { putString(KEY_MODE, mode.name) })

    /**
     * The log-in form of the current account ([active]) or the accounts list.
     */
    constructor(active: Boolean) : this(if (active) LoginMode.ACTIVE_LOGIN else LoginMode.LIST)

    /**
     * A missing name falls back to LIST; an unknown one makes valueOf throw.
     */
    private val mode: LoginMode = LoginMode.valueOf(args.getString(KEY_MODE) ?: LoginMode.LIST.name)

    /**
     * Resolved on first use and kept; it throws if the activity is not a MainActivity by then.
     */
    private val viewModel: LoginViewModel by lazy {
        (activity as? MainActivity)?.appComponent?.loginViewModel()
            ?: throw IllegalStateException("Controller is not attached to activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Accounts are read once per view, so the list changes only when the view is rebuilt.
        val savedAccounts = component.sessionRepository().getAccounts()
        return ComposeView(container.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    // The form calls logIn with its fields; list taps and the add button go
                    // straight to the view model.
                    LoginModeScreen(mode, savedAccounts, ::logIn, viewModel::processEvent)
                }
            }
        }
    }

    /**
     * Throws when there is no activity or it is not MainActivity.
     */
    private val component get() = (activity as MainActivity).appComponent

    private fun logIn(userName: String, password: String) {
        val accountApi = component.accountApi()
        // The API and server URL are read when the button is pressed, before the coroutine starts.
        val serverUrl = ScopeHolder.getApiUrl()
        // The coroutine is not tied to this controller, so the error path re-reads the activity
        // and shows nothing once it is gone.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val hash = withContext(Dispatchers.IO) { accountApi.authHash(serverUrl, userName, password) }
                viewModel.processEvent(LoginEvent.LoginWithHash(hash))
            } catch (e: Exception) {
                val activity = activity as? MainActivity ?: return@launch
                // Remote code 8 shows the refused text; any other failure shows its message, or an
                // empty string.
                activity.showError(if ((e as? RemoteException)?.code == 8) activity.getString(R.string.login_refused) else e.message ?: "")
            }
        }
    }

    companion object {
        private const val KEY_MODE = "LoginModeController.mode"
    }
}

@Composable
private fun LoginModeScreen(
    mode: LoginMode,
    savedAccounts: Map<String, String>,
    onLogIn: (String, String) -> Unit,
    onEvent: (LoginEvent) -> Unit
) {
    // remember keeps the fields through recomposition but not when the view is rebuilt.
    var userName by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
            .padding(paddingMedium),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = stringResource(R.string.app_name), color = AppTheme.colors.textPrimary, fontSize = fontSizeTitle)
        Spacer(modifier = Modifier.height(24.dp))
        when (mode) {
            LoginMode.ACTIVE_LOGIN -> {
                // Spaces are trimmed from the user name as it is typed; the password is kept as
                // entered.
                OutlinedTextField(
                    value = userName,
                    onValueChange = { userName = it.trim() },
                    label = { Text(text = stringResource(R.string.login_user_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("user_name")
                )
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(text = stringResource(R.string.login_password)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth().testTag("password")
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Enabled only when both fields hold text; the name counts after trimming.
                Button(
                    onClick = { onLogIn(userName, password) },
                    enabled = userName.isNotEmpty() && password.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth().testTag("log_in")
                ) {
                    Text(text = stringResource(R.string.login_log_in))
                }
            }
            LoginMode.LIST -> {
                // Map keys are the shown names and values the keys sent as the hash, in the map's
                // iteration order.
                savedAccounts.forEach { (name, key) ->
                    Text(
                        text = name,
                        color = AppTheme.colors.textPrimary,
                        modifier = Modifier.fillMaxWidth().clickable { onEvent(LoginEvent.LoginWithHash(key)) }.padding(16.dp)
                    )
                }
                Button(
                    onClick = { onEvent(LoginEvent.AddAccount) },
                    modifier = Modifier.fillMaxWidth().testTag("add_account")
                ) {
                    Text(text = stringResource(R.string.add_account))
                }
            }
        }
    }
}
