package yg

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.video.VideoRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks the unit's device for its recorded timeline of one camera between two times (epoch
 * seconds). Success means the request was accepted; the timeline itself arrives with
 * VIDEO_TIMELINE_UPDATED.
 */
class LoadPlaybackUseCase @Inject constructor(
    private val videoRepository: VideoRepository
) : UseCase<Unit>() {

    private var unitId = 0L
    private var from = 0L
    private var to = 0L
    private var channel = 0

    fun load(unitId: Long, from: Long, to: Long, channel: Int): LoadPlaybackUseCase {
        this.unitId = unitId
        this.from = from
        this.to = to
        this.channel = channel
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> =
        Result.Success(videoRepository.requestPlaybackTimeline(unitId, from, to, channel))

    /**
     * Accepts at once, then asks: the caller listens for the event when it knows the request is on
     * its way, so the answer must not come before that.
     */
    override fun execute(onResult: (Either<Failure, Unit>) -> Unit) {
        scope.launch {
            onResult(Result.Success(Unit))
            withContext(Dispatchers.IO) { await() }
        }
    }
}
