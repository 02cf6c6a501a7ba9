/*
 * Use case that clears the active streams on the StreamSettingsView and returns Right(Unit), with
 * no Left branch in execute itself.
 */
package app.background

import app.core.Either
import app.core.UseCase
import app.core.right
import app.failure.Failure
import app.ui.contracts.StreamSettingsView

/**
 * Clears the active streams of the [StreamSettingsView].
 */
class ClearSettingsTask(
    private val repository: StreamSettingsView
) : UseCase<Unit>() {

    override suspend fun execute(): Either<Failure, Unit> {
        repository.clearStreams()
        return right(Unit)
    }
}
