/*
 * Shows a two-page onboarding for unit details inside a Conductor controller by hosting a Compose
 * OnboardingScreen in a ComposeView. onCreateView first injects the analytics and hide use cases
 * from the MainActivity's AppComponent, then builds the page list, choosing dark or light images
 * from the current theme. The skip, finish and system-back paths each subscribe to the hide use
 * case and pop this controller from its router. Skip, next and finish also post analytics events
 * that carry the page number.
 */
package onboarding2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import ch.twotrack.twotrackgpstracking.R
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.presentation.MainActivity
import app.alert.StatusView
import app.background.AnalyticsPostEventUseCase
import com.bluelinelabs.conductor.Controller as BaseController
import app.component.AppComponent
import app.onboarding.HideOnboardingForUnitDetailsUseCase
import theme.AppTheme
import app.utils.isDarkTheme
import javax.inject.Inject
import onboarding.OnboardingImage
import onboarding.OnboardingPageData
import onboarding.OnboardingScreen

class UnitDetailsOnboardingController : BaseController(), StatusView {

    /**
     * The current activity, read anew on each access (in onCreateView); throws if the controller
     * has no activity or the activity is not a MainActivity.
     */
    private val mainActivity
        get() = (activity as? MainActivity) ?: throw IllegalStateException("Controller is not attached to activity")

    /**
     * Reads the component through mainActivity, so it throws IllegalStateException whenever the
     * controller's activity is missing or is not a MainActivity.
     */
    val unitDetailsStore: AppComponent get() = mainActivity.appComponent

    @Inject
    lateinit var analyticsPostEvent: AnalyticsPostEventUseCase

    @Inject
    lateinit var hideOnboardingForUnitDetails: HideOnboardingForUnitDetailsUseCase

    /**
     * Injection runs here, before any callback or handleBack can touch the lateinit use cases.
     * Moving it later would leave those fields uninitialised when the user first skips or goes
     * back.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        unitDetailsStore.inject(this)
        // Falls back to light images when no activity is attached, because isDarkTheme needs an
        // activity to check.
        val isDarkMode = activity?.let { isDarkTheme(it) } ?: false
        val pages = listOf(
            OnboardingPageData(
                text = R.string.unit_details_onboarding_title_1,
                stringRes = R.string.unit_details_onboarding_description_1,
                image = OnboardingImage.PictureImage(if (isDarkMode) R.drawable.unit_details_onboarding_image_1_dark else R.drawable.unit_details_onboarding_image_1)
            ),
            OnboardingPageData(
                text = R.string.unit_details_onboarding_title_2,
                stringRes = R.string.unit_details_onboarding_description_2,
                image = OnboardingImage.PictureImage(if (isDarkMode) R.drawable.unit_details_onboarding_image_2_dark else R.drawable.unit_details_onboarding_image_2)
            )
        )

        // The view is created with mainActivity rather than the nullable activity, so a detached
        // controller throws here instead of producing a view.
        return ComposeView(mainActivity).apply {
            // Disposes the composition when the lifecycle owner of the hosting view tree is
            // destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Weight 1 lets the onboarding box take all the column height the
                    // navigation-bar spacer below it does not use.
                    Box(modifier = Modifier
                        .weight(1.0f)
                        .background(MaterialTheme.colors.background),
                        contentAlignment = Alignment.Center) {
                        AppTheme {
                            OnboardingScreen(
                                onboardingContent = pages,
                                onSkipAll = { page ->
                                    analyticsPostEvent.execute(
                                        AnalyticsEvent(
                                            "details_onboarding_skip",
                                            "onboarding_step",
                                            (page + 1).toString()
                                        )
                                    ).subscribe { }
                                    hideOnboardingForUnitDetails.subscribe { }
                                    router.popController(this@UnitDetailsOnboardingController)
                                },
                                onNextPage = { page ->
                                    analyticsPostEvent.execute(
                                        AnalyticsEvent(
                                            "details_onboarding_next",
                                            "onboarding_step",
                                            page.toString()
                                        )
                                    ).subscribe { }
                                },
                                onStartWork = { page ->
                                    analyticsPostEvent.execute(
                                        AnalyticsEvent(
                                            "details_onboarding_next",
                                            "onboarding_step",
                                            page.toString()
                                        )
                                    ).subscribe { }
                                    hideOnboardingForUnitDetails.subscribe { }
                                    router.popController(this@UnitDetailsOnboardingController)
                                }
                            )
                        }
                    }

                    // The spacer's height equals the navigation-bar inset, which keeps the
                    // onboarding content above the system bar.
                    Spacer(modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars))

                }
            }
        }
    }

    /**
     * Back is treated like Skip but sends no analytics: it hides the onboarding, pops this
     * controller and returns true so the router does not process the event further. It depends on
     * onCreateView having already injected the hide use case.
     */
    override fun handleBack(): Boolean {
        hideOnboardingForUnitDetails.subscribe { }
        router.popController(this)
        return true
    }
}
