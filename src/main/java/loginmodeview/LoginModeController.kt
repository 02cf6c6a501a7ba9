package loginmodeview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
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
import androidx.compose.ui.unit.dp
import app.login.LoginEvent
import app.login.LoginViewModel
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import loginmode.LoginMode
import theme.AppTheme
import theme.fontSizeTitle
import theme.paddingMedium

/**
 * The log-in screen. In [LoginMode.ACTIVE_LOGIN] it asks for the account's access key (auth hash)
 * and logs in with it; in [LoginMode.LIST] it offers to add an account.
 */
class LoginModeController(args: Bundle) : Controller(args) {

    constructor(mode: LoginMode) : this(Bundle().apply { putString(KEY_MODE, mode.name) })

    /**
     * The log-in form of the current account ([active]) or the accounts list.
     */
    constructor(active: Boolean) : this(if (active) LoginMode.ACTIVE_LOGIN else LoginMode.LIST)

    private val mode: LoginMode = LoginMode.valueOf(args.getString(KEY_MODE) ?: LoginMode.LIST.name)

    private val viewModel: LoginViewModel by lazy {
        (activity as? MainActivity)?.appComponent?.loginViewModel()
            ?: throw IllegalStateException("Controller is not attached to activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return ComposeView(container.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    LoginModeScreen(mode, viewModel::processEvent)
                }
            }
        }
    }

    companion object {
        private const val KEY_MODE = "LoginModeController.mode"
    }
}

@Composable
private fun LoginModeScreen(mode: LoginMode, onEvent: (LoginEvent) -> Unit) {
    var authHash by remember { mutableStateOf("") }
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
                OutlinedTextField(
                    value = authHash,
                    onValueChange = { authHash = it.trim() },
                    label = { Text(text = stringResource(R.string.login_access_key)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("auth_hash")
                )
                Spacer(modifier = Modifier.height(16.dp))
                Button(
                    onClick = { onEvent(LoginEvent.LoginWithHash(authHash)) },
                    enabled = authHash.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth().testTag("log_in")
                ) {
                    Text(text = stringResource(R.string.login_log_in))
                }
            }
            LoginMode.LIST -> Button(
                onClick = { onEvent(LoginEvent.AddAccount) },
                modifier = Modifier.fillMaxWidth().testTag("add_account")
            ) {
                Text(text = stringResource(R.string.add_account))
            }
        }
    }
}
