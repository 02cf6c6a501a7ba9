package authorization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.login.LoginEvent
import app.login.LoginViewModel
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import theme.AppTheme

/**
 * The first screen: adds a tracking-server account, or logs in at once with the auth hash of a
 * deep link; with accounts kept on the device it gives way to their list.
 */
class AuthorizationController(args: Bundle) : Controller(args) {

    constructor() : this(Bundle())

    constructor(authHash: String) : this(Bundle().apply { putString(KEY_AUTH_HASH, authHash) })

    private val viewModel: LoginViewModel by lazy {
        (activity as? MainActivity)?.appComponent?.loginViewModel()
            ?: throw IllegalStateException("Controller is not attached to activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return ComposeView(container.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    AuthorizationScreen(viewModel.state, viewModel::processEvent)
                }
            }
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        viewModel.check()
        // The hash is used once: a later attach (back from another screen) does not log in again.
        val authHash = args.getString(KEY_AUTH_HASH)
        if (!authHash.isNullOrBlank()) {
            args.remove(KEY_AUTH_HASH)
            viewModel.processEvent(LoginEvent.LoginWithHash(authHash))
        } else if ((activity as MainActivity).appComponent.sessionRepository().getAccounts().isNotEmpty()) {
            // Accounts kept on the device are offered to choose from.
            (activity as MainActivity).appComponent.navigationHandler().openListIfNeeded()
        }
    }

    companion object {
        private const val KEY_AUTH_HASH = "authHash"
    }
}
