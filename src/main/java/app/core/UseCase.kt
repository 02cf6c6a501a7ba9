package app.core

import android.util.Log
import app.failure.Failure
import app.ui.contracts.AnalyticsSink
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base of the app's use cases. A subclass does its work in [execute] (off the main thread); callers
 * start it with [execute] and a callback, which gets the result on the main thread.
 */
abstract class UseCase<T>(private val analytics: AnalyticsSink? = null) {

    protected val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** The work. Use cases that run only through their own flow methods do not override it. */
    protected open suspend fun execute(): Either<Failure, T> = run()

    /** The work, under the name older use cases override. */
    protected open suspend fun run(): Either<Failure, T> =
        throw UnsupportedOperationException("${javaClass.simpleName} has no single result")

    /** Runs the work in the caller's coroutine; an exception becomes [Failure.Unknown]. */
    suspend fun await(): Either<Failure, T> = try {
        execute()
    } catch (e: Exception) {
        Log.e(TAG, "${javaClass.simpleName} failed", e)
        analytics?.trackEvent(AnalyticsEvent("use_case_error", "name", javaClass.simpleName))
        Result.Error(Failure.Unknown)
    }

    open fun execute(onResult: (Either<Failure, T>) -> Unit = {}) {
        scope.launch {
            val result = withContext(Dispatchers.IO) { await() }
            onResult(result)
        }
    }

    operator fun invoke(onResult: (Either<Failure, T>) -> Unit) = execute(onResult)

    fun onResult(onResult: (Either<Failure, T>) -> Unit) = execute(onResult)

    fun subscribe(onResult: (Either<Failure, T>) -> Unit) = execute(onResult)

    fun observe(onResult: (Either<Failure, T>) -> Unit) = execute(onResult)

    /** A flow of one result of [block], run on the IO dispatcher. */
    fun <R> asFlow(block: suspend () -> R): Flow<Either<Failure, R>> = flow<Either<Failure, R>> {
        emit(
            try {
                Result.Success(block())
            } catch (e: Exception) {
                Log.e(TAG, "${javaClass.simpleName} failed", e)
                Result.Error(Failure.Unknown)
            }
        )
    }.flowOn(Dispatchers.IO)

    fun <R> toFlow(block: suspend () -> R): Flow<Either<Failure, R>> = asFlow(block)

    companion object {
        private const val TAG = "UseCase"

        /** Runs [useCase] and ignores its result. */
        fun start(useCase: UseCase<*>) = useCase.execute(onResult = {})
    }
}

/** Runs the use case and ignores its result. */
fun UseCase<*>.start() = execute()

/** Runs the use case and ignores its result. */
fun UseCase<*>.fireAndForget() = execute()
