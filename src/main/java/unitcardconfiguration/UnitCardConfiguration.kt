package unitcardconfiguration

import analytics.Analytics
import analytics.ConfigurationScreen
import unitcard.action.UnitCardAction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.jalberix.wialon.presentation.MainActivity

/**
 * The unit-card configuration (the monitoring menu's screen) inside the settings.
 */
@Composable
fun UnitCardConfigurationScreen(navController: NavController, onBackPressed: () -> Unit) {
    val component = (LocalContext.current as MainActivity).appComponent
    val viewModel = remember {
        component.unitCardConfigurationViewModel().also { it.open(Analytics.CAME_FROM_MONITORING_MENU) }
    }
    // Leaving the screen (its back arrow or the system back) stores the configuration.
    DisposableEffect(viewModel) {
        onDispose { viewModel.handle(UnitCardAction.DismissAction) }
    }
    ConfigurationScreen(viewModel, onBackPressed)
}
