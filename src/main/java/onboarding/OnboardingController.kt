/*
 * Builds the track player's two-page onboarding as a Compose view inside a Conductor controller
 * and reports how it ended. The page list is fixed in onCreateView and handed to OnboardingScreen.
 * Skipping, finishing the last page and back all go through close, which pops this controller from
 * its router and then dispatches one of the three AlertEvent objects to the activity. Screens that
 * listen for those events decide what follows.
 */
package onboarding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.alert.AlertEvent
import app.alert.dispatchEvent
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import theme.AppTheme

/**
 * The track player's onboarding: pages that explain the player, the timeline and the events.
 * Closing it tells the screens through the activity's events whether it was finished ([Completed]),
 * skipped ([Skipped]) or left with back ([Closed]).
 */
class OnboardingController : Controller() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val pages = listOf(
            OnboardingPageData(
                R.string.track_onboarding_title_1,
                R.string.track_onboarding_description_1,
                OnboardingImage.PictureImage(R.drawable.track_onboarding_image_1)
            ),
            OnboardingPageData(
                R.string.track_onboarding_title_2,
                R.string.track_onboarding_description_2,
                OnboardingImage.PictureImage(R.drawable.track_onboarding_image_2)
            )
        )
        return ComposeView(container.context).apply {
            // The composition is disposed when the lifecycle of the view tree holding this view is
            // destroyed, not when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                Column {
                    // weight(1f) gives the box all the height the spacer below leaves free, so the
                    // pages end above the navigation bar.
                    Box(modifier = Modifier.weight(1.0f).background(MaterialTheme.colors.background)) {
                        AppTheme {
                            // onNextPage is a no-op: only skipping (Skipped) and starting work
                            // from the last page (Completed) reach the controller.
                            OnboardingScreen(
                                onboardingContent = pages,
                                onSkipAll = { close(Skipped) },
                                onNextPage = {},
                                onStartWork = { close(Completed) }
                            )
                        }
                    }
                    // Reserves the height of the navigation bar insets under the pages, outside
                    // the themed box.
                    Spacer(modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars))
                }
            }
        }
    }

    /**
     * Back always ends the onboarding with Closed.
     */
    override fun handleBack(): Boolean {
        close(Closed)
        // Returning true marks back as handled, so the router does not pop this controller a
        // second time.
        return true
    }

    /**
     * The pop is requested before the event is dispatched, so listeners react to the event with
     * the onboarding already leaving the router.
     */
    private fun close(event: AlertEvent) {
        router.popController(this)
        activity.dispatchEvent(event)
    }

    object Closed : AlertEvent

    object Completed : AlertEvent

    object Skipped : AlertEvent
}
