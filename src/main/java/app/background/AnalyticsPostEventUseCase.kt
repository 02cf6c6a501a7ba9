package app.background

import app.core.Either
import app.core.UseCase
import app.core.left
import app.core.right
import app.failure.Failure
import app.ui.contracts.AnalyticsSink
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import javax.inject.Inject

/**
 * Sends an analytics event. Each of the event-taking calls sends the event at once and returns the
 * outcome as a use case, so `post(e)` alone and `post(e).execute { }` both send it once.
 */
class AnalyticsPostEventUseCase @Inject constructor(
    private val analyticsSink: AnalyticsSink
) {

    fun post(event: AnalyticsEvent): UseCase<Unit> {
        val result = try {
            analyticsSink.trackEvent(event)
            right(Unit)
        } catch (e: Exception) {
            left(Failure.Unknown)
        }
        return Sent(result)
    }

    operator fun invoke(event: AnalyticsEvent) = post(event)

    fun execute(event: AnalyticsEvent) = post(event)

    fun postEvent(event: AnalyticsEvent) = post(event)

    fun setEvent(event: AnalyticsEvent) = post(event)

    fun withEvent(event: AnalyticsEvent) = post(event)

    fun withParams(event: AnalyticsEvent) = post(event)

    fun prepare(event: AnalyticsEvent) = post(event)

    /** The outcome of a call that has already run. */
    internal class Sent<T>(private val result: Either<Failure, T>) : UseCase<T>() {
        override suspend fun execute(): Either<Failure, T> = result
    }
}
