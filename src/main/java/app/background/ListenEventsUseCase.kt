/*
 * Runs one background loop that asks the events source for new events, posts each on the event
 * bus, then waits. listen (or invoke) only stores the switch and the period. execute applies them:
 * it cancels any running loop and, if enabled, launches a new one on the inherited scope. As a
 * result, each execute replaces the loop the previous one started.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.events.EventObservable
import app.events.ServerEventsSource
import app.failure.Failure
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Polls the server's event feed and posts what changed on the event bus. `listen(true, period)`
 * then `execute()` starts (or restarts) polling every [period] ms; `listen(false)` stops it.
 */
@Singleton
class ListenEventsUseCase @Inject constructor(
    private val eventsSource: ServerEventsSource,
    private val eventObservable: EventObservable
) : UseCase<Unit>() {

    /**
     * Starts true, so calling execute without listen starts polling at the default period.
     */
    private var enabled = true
    private var period = DEFAULT_PERIOD
    private var polling: Job? = null

    fun listen(enabled: Boolean, period: Long = DEFAULT_PERIOD): ListenEventsUseCase {
        this.enabled = enabled
        this.period = period
        return this
    }

    operator fun invoke(enabled: Boolean, period: Long = DEFAULT_PERIOD) = listen(enabled, period)

    override suspend fun execute(): Either<Failure, Unit> {
        polling?.cancel()
        polling = null
        if (enabled) {
            // Copied so that a later listen call changes the running loop's pause only after the
            // next execute.
            val every = period
            polling = scope.launch(Dispatchers.IO) {
                while (isActive) {
                    try {
                        eventsSource.poll().forEach { eventObservable.post(it) }
                    } catch (e: Exception) {
                        Log.w("ListenEvents", "poll failed", e)
                    }
                    delay(every)
                }
            }
        }
        return right(Unit)
    }

    private companion object {
        const val DEFAULT_PERIOD = 10_000L
    }
}
