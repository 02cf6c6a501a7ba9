package usecase

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.VideoFilesView2
import javax.inject.Inject

/**
 * The address of a stream of recorded video from the unit's device, starting at a time (epoch
 * seconds), for one camera.
 */
class StreamLinkUseCase @Inject constructor(
    private val videoFiles: VideoFilesView2
) : UseCase<String>() {

    private var startTime = 0L
    private var unitId = 0L
    private var channelId = 0

    fun withParams(startTime: Long, unitId: Long, channelId: Int): StreamLinkUseCase {
        this.startTime = startTime
        this.unitId = unitId
        this.channelId = channelId
        return this
    }

    override suspend fun execute(): Either<Failure, String> =
        Result.Success(videoFiles.getVideoUrl(unitId, startTime, channelId, PLAYBACK_NAME))

    companion object {
        /** Name of the stream asked from the device for playback (not a saved file). */
        private const val PLAYBACK_NAME = ""
    }
}
