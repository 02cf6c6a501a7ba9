package playback

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.VideoFilesView2
import javax.inject.Inject

/**
 * Saves a range of the recorded video of one camera as files on the server, under a name.
 */
class SavePlaybackUseCase @Inject constructor(
    private val videoFiles: VideoFilesView2
) : UseCase<Unit>() {

    private var unitId = 0L
    private var name = ""
    private var channel = 0
    private var from = 0.0
    private var to = 0.0
    private var duration = 0

    /**
     * [from] and [to] are the range's bounds in epoch seconds, [duration] its length in seconds.
     */
    fun save(unitId: Long, name: String, channel: Int, from: Double, to: Double, duration: Int): SavePlaybackUseCase {
        this.unitId = unitId
        this.name = name
        this.channel = channel
        this.from = from
        this.to = to
        this.duration = duration
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> =
        Result.Success(videoFiles.saveVideo(unitId, name, channel, from, to, duration, name))
}
