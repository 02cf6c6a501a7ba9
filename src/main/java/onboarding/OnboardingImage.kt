package onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

sealed class OnboardingImage {
    /** A looping Lottie animation from a raw resource. */
    data class AnimationImage(@RawRes val rawRes: Int) : OnboardingImage()

    /** A drawable. */
    data class PictureImage(@DrawableRes val imageRes: Int) : OnboardingImage()
}
