/*
 * Hosts a Compose navigation graph inside a Conductor controller and connects it to the router,
 * dialogs and analytics. onCreateView injects dependencies and builds a ComposeView. Its content
 * gets TrackSetupViewModel through a Dagger-backed factory, forwards a unit passed as the
 * argument, and turns graph callbacks into router pushes for the date-time picker and the track
 * player. Picker results come back as AlertEvents through the activity's sharedState listener,
 * which is registered on attach and removed on detach, and become view-model UI events.
 * trackViewModel and navController are assigned only during composition, so back handling and the
 * dialogs depend on the content having composed.
 */
package app.track.ui

import app.background.AnalyticsPostEventUseCase
import app.background.AnalyticsTrackScreen
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.navigation.toggleBottomNavigationBar
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.presentation.MainActivity
import app.reports.TimeDatePickerDialog
import app.dialogs.createFeedbackDialog
import app.dialogs.createRateDialog
import app.alert.AlertEvent
import app.alert.ControllerEventListener
import app.alert.StatusView
import app.root.RootController
import app.common.InstalledApp
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import theme.AppTheme
import app.track.model.TimeRange
import app.track.model.TrackDateTimeRequest
import app.track.model.toTrackUnit
import torneLor.TorneLorGraph
import trackplayer.TrackPlayerController
import app.ui.contracts.UnitCardView
import model.Unit as UnitModel
import javax.inject.Inject

/**
 * The argument only has an effect when it is a model.Unit. Null or any other value is ignored.
 * onDateTimeSelected is empty, so picker values reach the view model only through
 * controllerEventListener.
 */
class TrackController(private val argument: Any? = null) : Controller(),
    StatusView,
    TimeDatePickerDialog.OnDateTimeSelectedListener {

    /**
     * Both fields are filled by activityComponent.inject in onCreateView. Reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var analyticsTrackScreen: AnalyticsTrackScreen
    @Inject lateinit var analyticsTracker: AnalyticsPostEventUseCase

    private lateinit var composeView: ComposeView

    /**
     * This is resolved through mainActivity on every read, so it throws when no MainActivity is
     * attached. DaggerViewModelFactory also reads it.
     */
    val activityComponent
        get() = mainActivity.appComponent

    private val mainActivity: MainActivity
        // Throws if the controller is detached or hosted by another activity type. Each read takes
        // the current activity, so a recreated activity replaces the old one.
        get() = activity as? MainActivity ?: throw IllegalStateException("Controller is not attached to activity")

    private lateinit var navController: NavHostController
    /**
     * This stays null until setContent first composes. Every call made through ?. before then is
     * silently skipped.
     */
    private var trackViewModel: TrackSetupViewModel? = null

    /**
     * A single stored instance lets onDetach remove exactly the object that onAttach added. Any
     * event other than OnDateTimeChangedEvent is ignored.
     */
    private val controllerEventListener = object : ControllerEventListener {
        override fun onEvent(controllerEvent: AlertEvent) {
            when (controllerEvent) {
                is TimeDatePickerDialog.OnDateTimeChangedEvent -> {
                    // isFrom selects which end of the interval changes. For example, isFrom =
                    // false sends ToTimeChanged with the picked dateTime.
                    val uiEvent = if (controllerEvent.isFrom) {
                        TrackSetupUiEvent.FromTimeChanged(controllerEvent.dateTime)
                    } else {
                        TrackSetupUiEvent.ToTimeChanged(controllerEvent.dateTime)
                    }
                    trackViewModel?.handleUiEvent(uiEvent)
                }
            }
        }
    }

    lateinit var trackSetupRouter: UnitCardView
    /**
     * Both dialog references are kept so that the isShowing checks can stop a second copy from
     * opening while one is visible.
     */
    private var rateDialog: androidx.appcompat.app.AlertDialog? = null
    private var feedbackDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * This guards openTrackPlayer against re-entry while a push is in progress.
     */
    private var isPlayerOpening = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Reset on every new view so that a fresh view never starts with the guard stuck on.
        isPlayerOpening = false
        activityComponent.inject(this)
        ComposeView(mainActivity).apply {
            // Dispose the Composition when the view's LifecycleOwner
            // is destroyed
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
            )
            setContent {
                // viewModel() calls the factory only when the current ViewModelStoreOwner has no
                // instance yet. Later compositions get the same view model.
                val trackViewModel = viewModel<TrackSetupViewModel>(factory = DaggerViewModelFactory(this@TrackController))
                this@TrackController.trackViewModel = trackViewModel
                // This sits in the composition body, so it runs each time this scope composes. The
                // isShowing check in showRateDialog keeps the dialogs from stacking.
                maybeShowRateDialog()

                val unit = argument as? UnitModel

                // This is also inside composition, so UnitSelected is sent again on every
                // recomposition of this scope, not just once.
                unit?.let {
                    this@TrackController.trackViewModel?.handleUiEvent(TrackSetupUiEvent.UnitSelected(toTrackUnit(it)))
                }

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colors.background),
                ) {
                    AppTheme {
                        // rememberNavController returns the same controller across recompositions,
                        // so reassigning the field here keeps handleBack pointed at the live
                        // graph.
                        navController = rememberNavController()
                        TorneLorGraph(
                            navController = navController,
                            onToggleBottomNavigationBarVisibility = { isDark ->
                                toggleBottomNavigationBar(isDark)
                            },
                            openTrackPlayer = { trackPlayerParameters, trackCardConfiguration ->
                                openTrackPlayer(trackPlayerParameters, trackCardConfiguration)
                            },
                            openDateTimePicker = { model ->
                                onIntervalSelected(model)
                            },
                        )
                    }
                }
            }
        }.run { composeView = this }

        return composeView
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // This tells the view model that the view is gone. The view model itself can outlive the
        // view, because it lives in the ViewModelStore.
        trackViewModel?.handleUiEvent(TrackSetupUiEvent.ScreenClosed)
    }

    override fun onDateTimeSelected(isFrom: Boolean, time: Long) {}

    override fun onAttach(view: View) {
        super.onAttach(view)
        val listener = controllerEventListener
        (activity as? MainActivity)?.sharedState?.addListener(listener)
        // Every attach reports the screen name, including re-attaching after a pushed controller
        // is popped.
        setBlockScreenEnabled(true)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        val listener = controllerEventListener
        (activity as? MainActivity)?.sharedState?.removeListener(listener)
    }

    override fun setBlockScreenEnabled(enabled: Boolean) {
        if (enabled) {
            // Only true posts anything. The empty callback discards the result of execute.
            analyticsTrackScreen.setScreenName("path_tracks").execute {}
        }
    }

    /**
     * This always returns true, so the router never pops this controller on back. On the route
     * "screen_track_setup" nothing happens, and on any other route the graph navigates up one
     * level instead.
     */
    override fun handleBack(): Boolean {
        val currentDestination = navController.currentDestination
        if (currentDestination?.route != "screen_track_setup") {
            navController.navigateUp()
        }
        return true
    }

    // --------------------------------------------------------------------------
    // Feedback
    // --------------------------------------------------------------------------

    private fun maybeShowRateDialog() {
        // The == true comparison treats a null view model the same as false.
        if (trackViewModel?.shouldShowFeedback() == true) {
            showRateDialog()
        }
    }

    private fun showRateDialog() {
        // Without an activity there is nothing to host the dialog, so no dialog is shown.
        val context = activity ?: return
        if (rateDialog?.isShowing == true) {
            return
        }
        val message = context.getString(R.string.track_rate_message)
        val title = context.getString(R.string.track_rate_title)
        // "yes" clears the unit selection, "later" postpones the prompt, and "no" chains into the
        // feedback dialog. Each choice also logs its answer.
        val dialog = createRateDialog(
            activity = context,
            message = message,
            title = title,
            btnPositive = context.getString(R.string.like_it),
            btnNeutral = context.getString(R.string.ask_me_later),
            btnNegative = context.getString(R.string.do_not_like_it),
            onPositiveClick = {
                trackViewModel?.logSatisfactionRate("yes")
                trackViewModel?.clearUnitSelection()
            },
            onNeutralClick = {
                trackViewModel?.logSatisfactionRate("later")
                trackViewModel?.onShowFeedbackLater()
            },
            onNegativeClick = {
                trackViewModel?.logSatisfactionRate("no")
                showFeedbackDialog()
            },
        )
        dialog.show()
        rateDialog = dialog
    }

    private fun showFeedbackDialog() {
        val context = activity ?: return
        if (feedbackDialog?.isShowing == true) {
            return
        }
        // The listener is added before the dialog appears so keyboard changes are tracked while
        // the user types. Both button handlers remove it.
        addGlobalLayoutListener()
        val title = context.getString(R.string.tell_us_a_bit_about)
        val dialog = createFeedbackDialog(
            activity = context,
            message = title,
            parent = view as ViewGroup,
            onPositiveClick = { feedback ->
                val apps = InstalledApp.getApps(mainActivity)
                if (apps.isNotEmpty()) {
                    // Feedback info is requested only when InstalledApp.getApps returns at least
                    // one app. The selection is cleared in either case.
                    trackViewModel?.requestFeedbackInfo(feedback)
                }
                trackViewModel?.clearUnitSelection()
                removeLayoutListener()
            },
            onNeutralClick = {
                trackViewModel?.clearUnitSelection()
                removeLayoutListener()
            },
        )
        dialog.show()
        // AlertDialog creates its buttons during show(), so getButton has to come after
        // dialog.show().
        val positiveButton = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
        // The positive button starts out disabled.
        positiveButton?.isEnabled = false
        feedbackDialog = dialog
    }

    /**
     * The factory ignores modelClass and always returns the component's trackSetupViewModel. The
     * unchecked cast holds only while it is asked for TrackSetupViewModel.
     */
    private class DaggerViewModelFactory(
        private val controller: TrackController,
    ) : androidx.lifecycle.ViewModelProvider.Factory {

        override fun <T : androidx.lifecycle.ViewModel> create(
            modelClass: Class<T>,
        ): T {
            return controller.activityComponent
                .trackSetupViewModel() as T
        }
    }

    /**
     * Adding and removing use the same globalLayoutListener instance, which is what lets the
     * removal match the registration.
     */
    private fun addGlobalLayoutListener() {
        composeView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun removeLayoutListener() {
        composeView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    // The keyboard counts as open when it hides more than a quarter of the root view.
    private fun onGlobalLayout() {
        // Example: with a root height of 2000 and a visible frame of 1400, the difference is 600,
        // which is above 500, so the keyboard counts as open. A frame of 1800 gives a difference
        // of 200, so it counts as closed.
        val rootView = composeView.rootView
        val r = Rect()
        composeView.getWindowVisibleDisplayFrame(r)
        val height = rootView.height
        val heightDiff = height - r.height()
        val isKeyboardOpen = heightDiff > 0.25 * rootView.height
        // The result goes to RootController on every layout pass, not only when the state changes.
        RootController.setKeyboardVisible(isKeyboardOpen)
    }

    private fun onIntervalSelected(intervalSelectionProperties: TrackDateTimeRequest) {
        // Only one date picker may be on the back stack at a time.
        if (router.backstack.find { it.controller is TimeDatePickerDialog<*> } == null) {
            // The picker gets this controller as its listener, with a fade on both push and pop.
            router.pushController(
                RouterTransaction.with(
                    TimeDatePickerDialog(
                        intervalSelectionProperties.time,
                        intervalSelectionProperties.isFrom,
                        intervalSelectionProperties.minTime,
                        intervalSelectionProperties.maxTime,
                        this,
                    ),
                )
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true)),
            )
        }
    }

    private fun openTrackPlayer(
        trackPlayerParameters: TimeRange,
        trackCardConfiguration: TrackCardConfigurationDomain,
    ) {
        // The flag is set and cleared within the same synchronous call, so it only blocks calls
        // that arrive while pushController is running.
        if (!isPlayerOpening) {
            isPlayerOpening = true
            // The player is pushed on the parent controller's router, not this one. Without a
            // parent controller, nothing is pushed.
            val router = parentController?.router
            router?.pushController(
                RouterTransaction.with(
                    TrackPlayerController(
                        trackPlayerParameters,
                        trackCardConfiguration,
                    ),
                )
                    .popChangeHandler(FadeChangeHandler(true))
                    .pushChangeHandler(FadeChangeHandler(false)),
            )
            isPlayerOpening = false
        }
    }

    /**
     * This is initialized at construction, which is before onCreateView can register it, even
     * though it is declared last.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }

    companion object
}
