/*
 * Hosts the settings area as a Conductor controller whose view is a Compose tree holding the
 * settings navigation graph. onCreateView injects dependencies through the activity's component,
 * builds the ComposeView and gives the graph callbacks. These callbacks push other controllers on
 * MainActivity, ask the parent RootView to go back or refresh, show messages and open notification
 * settings. Back presses go first through the nested nav controller captured during composition.
 */
package app.settings

import app.background.AnalyticsTrackScreen
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.presentation.MainActivity
import authorization.AuthorizationController as DetailsController
import app.component.AppComponent
import loginmodeview.LoginModeController as ItemsController
import javax.inject.Inject
import loginmode.LoginMode as ViewMode
import app.settings.navigation.SettingsNavigationGraph as SettingsNavHost
import app.root.RootView
import theme.AppTheme
import utils.openNotificationSettings
import utils.showMessage

class SettingsController : Controller() {
    /**
     * Assigned inside setContent, so it exists only after the Compose content has composed once;
     * handleBack reads it.
     */
    private lateinit var navController: NavHostController
    /**
     * Throws when there is no activity or it is not a MainActivity. Each read takes the current
     * activity.
     */
    private val mainActivity: MainActivity
        get() = (activity as? MainActivity)
            ?: throw IllegalStateException("Controller is not attached to activity")

    /**
     * Read anew from the current MainActivity each time, so it throws the same way mainActivity
     * does when detached.
     */
    val settingsViewModel: AppComponent get() = mainActivity.appComponent

    @Inject
    lateinit var analyticsTrackScreen: AnalyticsTrackScreen

    /**
     * withHistory is passed unchanged to MainActivity.pushController.
     */
    private fun openScreen(screen: Controller, withHistory: Boolean) {
        mainActivity.pushController(screen, withHistory)
    }

    /**
     * Does nothing when there is no parent controller or it is not a RootView.
     */
    private fun navigateBack() {
        (parentController as? RootView)?.navigateBack()
    }

    /**
     * Same silent no-op as navigateBack when the parent is not a RootView.
     */
    private fun updateCurrentScreen(needCheckLowEmission: Boolean) {
        (parentController as? RootView)?.updateCurrentScreen(needCheckLowEmission, 0L)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Relies on the injection in onCreateView, which Conductor runs before attaching the view;
        // the execute callback ignores its result.
        analyticsTrackScreen
            .track("path_settings")
            .execute { }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?,
    ): View {
        // Must run before onAttach reads the injected analyticsTrackScreen.
        settingsViewModel.inject(this)

        return ComposeView(mainActivity).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, not merely
            // when the view detaches.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colors.background)) {
                    AppTheme {
                        // rememberNavController returns the same instance across recompositions,
                        // so the field is reassigned with that one controller.
                        navController = rememberNavController()
                        // Callbacks are matched by position, so their order must follow the
                        // graph's parameters; the message callback gets a string resource id
                        // resolved through the activity.
                        SettingsNavHost(
                            navController,
                            { navigateBack() },
                            { updateCurrentScreen(it) },
                            { openScreen(ItemsController(ViewMode.LIST), false) },
                            { openScreen(DetailsController(), false) },
                            { mainActivity.showMessage(mainActivity.getString(it)) },
                            { mainActivity.openNotificationSettings() }
                        )
                    }
                }
            }
        }
    }

    // Goes back inside the nested navigation unless already on the root settings screen;
    // on the root screen it leaves the settings page for the monitoring page.
    override fun handleBack(): Boolean {
        // A null route, with no current destination, is not "screen_settings", so it also takes
        // the popBackStack branch.
        val route = navController.currentDestination?.route
        if (route != "screen_settings") {
            navController.popBackStack()
            // Returns true on both branches, so this controller always consumes the back press.
            return true
        } else {
            navigateBack()
            return true
        }
    }
}
