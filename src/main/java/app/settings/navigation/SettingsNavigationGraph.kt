/*
 * Builds the settings section's navigation host, with one route per settings screen and each
 * screen wired to a view model from the activity's Dagger component. The view models are obtained
 * once, outside the NavHost, so each destination uses these instances instead of fetching its own.
 * Each destination first tells the host whether to show the bottom navigation bar, and only the
 * root settings route shows it. It then draws its screen, except the feedback route, which runs a
 * one-off side effect and pops itself. The logout and error callbacks go straight to the logout
 * screen.
 */
package app.settings.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import android.content.ActivityNotFoundException
import android.content.Intent
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.presentation.MainActivity
import component.daggerViewModel
import app.settings.SettingsScreen
import mapsettings.MapSettingsScreen
import navigationbarsettings.NavigationBarSettingsScreen
import unitcardconfiguration.UnitCardConfigurationScreen
import unitinfotabsettings.UnitInfoTabSettingsScreen
import passwordchange.PasswordChangeScreen
import usermessage.UserMessageScreen
import feedback.FeedbackIntentFactory
import utils.showMessage
import accountlist.SettingsDialog
import logout.LogoutScreen

@Composable
fun SettingsNavigationGraph(
    navController: NavHostController,
    onHideSettingsBadge: () -> Unit,
    onToggleBottomNavigationBarVisibility: (Boolean) -> Unit,
    onLogoutSuccess: () -> Unit,
    onNoAccounts: () -> Unit,
    onShowError: (errorMessage: Int) -> Unit,
    onHideError: () -> Unit,
) {
    // The cast throws ClassCastException unless the composition's context is exactly a
    // MainActivity; that activity supplies the Dagger component here and the Context for intents,
    // strings and messages further down.
    val mainActivity = LocalContext.current as MainActivity
    val component = mainActivity.appComponent
    val settingsViewModel = daggerViewModel { component.settingsViewModel() }
    val mapViewModel = daggerViewModel { component.mapSettingsViewModel() }
    val navigationBarSettingsViewModel =
        daggerViewModel { component.navigationBarSettingsViewModel() }
    val unitInfoTabSettingsViewModel = daggerViewModel { component.unitInfoTabSettingsViewModel() }
    // The password-change screen uses the account-selection view model, and the logout screen uses
    // the account-list view model; these names stand as the component provides them.
    val passwordViewModel = daggerViewModel { component.accountSelectionViewModel() }
    val logoutViewModel = daggerViewModel { component.accountListViewModel() }

    // Follows a route requested by the settings view model, then clears the request
    LaunchedEffect(Unit) {
        // The pending route is read only when the graph first enters composition, so a route set
        // later is not followed by this effect; clearing it with null keeps a rerun from
        // navigating to the same route again.
        settingsViewModel.pendingNavigationRoute()?.let { route ->
            navController.navigate(route)
            settingsViewModel.navigateTo(null)
        }
    }
    NavHost(
        navController = navController,
        startDestination = "screen_settings",
    ) {
        composable("screen_settings") {
            // This call sits in the composable body, not in an effect, so it repeats on every
            // recomposition of this entry; the root screen shows the bar and every other route
            // hides it.
            onToggleBottomNavigationBarVisibility(true)
            SettingsScreen(
                navController = navController,
                state = settingsViewModel.uiState.collectAsState().value,
                handleUiEvent = settingsViewModel::handleUiEvent,
                onHideBadge = onHideSettingsBadge,
            )
        }
        composable("graph_map_settings") {
            onToggleBottomNavigationBarVisibility(false)
            MapSettingsScreen(
                onBackPressed = { navController.popBackStack() },
                mapSettingsViewModel = mapViewModel,
            )
        }
        composable("screen_navigation_bar_settings") {
            onToggleBottomNavigationBarVisibility(false)
            NavigationBarSettingsScreen(
                navController = navController,
                state = navigationBarSettingsViewModel.uiState.collectAsState().value,
                handleUiEvent = navigationBarSettingsViewModel::handleUiEvent,
            )
        }
        composable("graph_unit_card_configuration") {
            onToggleBottomNavigationBarVisibility(false)
            // Keyed on Unit, so the view model is told once each time this destination enters
            // composition, not on each recomposition.
            LaunchedEffect(Unit) {
                settingsViewModel.onUnitCardConfigurationOpened()
            }
            UnitCardConfigurationScreen(
                navController = rememberNavController(),
                onBackPressed = { navController.popBackStack() },
            )
        }
        composable("screen_unit_info_tab_settings") {
            onToggleBottomNavigationBarVisibility(false)
            UnitInfoTabSettingsScreen(
                onBackPressed = { navController.popBackStack() },
                viewModel = unitInfoTabSettingsViewModel,
            )
        }
        composable("screen_password_change") {
            onToggleBottomNavigationBarVisibility(false)
            PasswordChangeScreen(
                navController = navController,
                state = passwordViewModel.uiState.collectAsState().value,
                handleUiEvent = passwordViewModel::handleUiEvent,
                settingsViewModel::handleUiEvent,
            )
        }
        composable("graph_user_message") {
            onToggleBottomNavigationBarVisibility(false)
            UserMessageScreen(
                navController = rememberNavController(),
                onBackPressed = { navController.popBackStack() },
            )
        }
        composable("graph_faq") {
            onToggleBottomNavigationBarVisibility(false)
            // This destination draws nothing; it only opens a chooser for the feedback intent
            // built from the view model's data.
            // Once, when the destination opens; it then leaves the back stack.
            LaunchedEffect(Unit) {
            try {
                val intent =
                    Intent.createChooser(
                        FeedbackIntentFactory.create(mainActivity, settingsViewModel.feedbackData()),
                        mainActivity.getString(R.string.feedback),
                    )
                mainActivity.startActivity(intent)
            } catch (notFound: ActivityNotFoundException) {
                // Only ActivityNotFoundException is handled, and the user then sees a message
                // instead of a chooser.
                mainActivity.showMessage(mainActivity.getString(R.string.no_email_client_installed))
            }
            // This runs after both success and failure, so the route never stays on the back
            // stack.
            navController.popBackStack()
            }
        }
        composable("screen_logout") {
            onToggleBottomNavigationBarVisibility(false)
            // This runs during composition, before LogoutScreen reads uiState, so the logout
            // dialog flag is set to hidden on every recomposition of this destination.
            logoutViewModel.setDialogVisible(SettingsDialog.SHOW_LOGOUT, false)
            LogoutScreen(
                navController = navController,
                state = logoutViewModel.uiState.collectAsState().value,
                handleUiEvent = logoutViewModel::handleUiEvent,
                onBackPressed = { navController.popBackStack() },
                onLogoutSuccess = onLogoutSuccess,
                onNoAccounts = onNoAccounts,
                onShowError = onShowError,
                onHideError = onHideError,
            )
        }
    }
}
