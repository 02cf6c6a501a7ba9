package onboarding

import androidx.annotation.StringRes

/**
 * One onboarding page: title [text], caption [stringRes] and its picture or animation.
 */
data class OnboardingPageData(
    @StringRes val text: Int,
    @StringRes val stringRes: Int,
    val image: OnboardingImage
)
