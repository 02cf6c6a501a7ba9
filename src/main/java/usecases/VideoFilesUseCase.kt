package usecases

import app.core.Either
import app.core.Result
import app.core.UseCase
import app.failure.Failure
import app.ui.contracts.VideoFilesView2
import com.jalberix.wialon.domain.entities.video.VideoFilesDomain
import javax.inject.Inject

/**
 * The unit's recorded files between two times (epoch seconds), of every camera.
 */
class VideoFilesUseCase @Inject constructor(
    private val videoFiles: VideoFilesView2
) : UseCase<List<VideoFilesDomain>>() {

    private var unitId = 0L
    private var from = 0L
    private var to = 0L

    fun getVideoFiles(unitId: Long, from: Long, to: Long): VideoFilesUseCase {
        this.unitId = unitId
        this.from = from
        this.to = to
        return this
    }

    override suspend fun execute(): Either<Failure, List<VideoFilesDomain>> =
        Result.Success(videoFiles.getVideoFiles(unitId, from, to, ALL_CHANNELS))

    companion object {
        /** An empty channel filter asks for the files of every camera. */
        private const val ALL_CHANNELS = ""
    }
}
