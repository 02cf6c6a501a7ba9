package app.background

import app.core.UseCase
import app.core.left
import app.core.right
import app.failure.Failure
import app.ui.contracts.AnalyticsSink
import javax.inject.Inject

/**
 * Tells analytics which screen is shown. Like [AnalyticsPostEventUseCase], each call reports at
 * once and returns the outcome as a use case.
 */
class AnalyticsTrackScreen @Inject constructor(
    private val analyticsSink: AnalyticsSink
) {

    fun track(screenName: String): UseCase<Unit> {
        val result = try {
            analyticsSink.trackScreen(screenName)
            right(Unit)
        } catch (e: Exception) {
            left(Failure.Unknown)
        }
        return AnalyticsPostEventUseCase.Sent(result)
    }

    operator fun invoke(screenName: String) = track(screenName)

    fun forScreen(screenName: String) = track(screenName)

    fun prepare(screenName: String) = track(screenName)

    fun setScreenName(screenName: String) = track(screenName)

    fun withParams(screenName: String) = track(screenName)

    fun withScreen(screenName: String) = track(screenName)
}
