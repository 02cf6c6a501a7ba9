package app.background

import app.core.Either
import app.failure.Failure
import kotlinx.coroutines.flow.FlowCollector

// Drains the flow and ignores every emitted result.
internal object NoopCollector : FlowCollector<Either<Failure, Unit>> {
    /**
     * Failure values are dropped as well, never surfaced to the caller.
     */
    override suspend fun emit(value: Either<Failure, Unit>) = Unit
}
