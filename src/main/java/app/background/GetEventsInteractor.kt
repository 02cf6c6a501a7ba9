/*
 * Fetches a page of events between two times: invoke stores the range and page size in fields and
 * then hands the callback to the inherited execute, which reads the fields back.
 */
package app.background

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.EventsRepository

class GetEventsInteractor(
    private val eventsRepository: EventsRepository,
): UseCase<List<*>>() {

    /**
     * All three must be non-null before execute runs; invoke sets them.
     */
    private var fromTime: Long? = null
    private var toTime: Long? = null
    private var pageSize: Long? = null

    operator fun invoke(fromTime: Long, toTime: Long, pageSize: Long, onResult: (Either<Failure, List<*>>) -> Unit) {
        this.fromTime = fromTime
        this.toTime = toTime
        this.pageSize = pageSize
        execute(onResult)
    }

    override suspend fun execute(): Either<Failure, List<*>> {
        return try {
            Result.Success(eventsRepository.events(fromTime!!, toTime!!, pageSize!!).toList())
        } catch (e: Exception) {
            // Any exception, including the one thrown when the fields are still null, ends as an
            // empty list wrapped in Success, so callers never receive a failure from this use
            // case.
            return Result.Success(emptyList<Any>())
        }
    }
}
