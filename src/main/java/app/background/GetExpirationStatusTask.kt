package app.background

import app.core.Either
import app.core.UseCase
import app.core.left
import app.core.right
import app.failure.Failure
import app.ui.contracts.ExpirationInfoRepository

/**
 * Expiration status fetcher.
 *
 * Calls [ExpirationInfoRepository.checkExpiration] with the configured flag.
 */
class GetExpirationStatusTask(
    private val expirationInfoRepository: ExpirationInfoRepository
) : UseCase<ExpirationStatus>() {
    private var checkFlag: Boolean? = null

    /** [Failure.MissingCheckFlag] is returned when [setCheckFlag] was not called. */
    override suspend fun execute(): Either<Failure, ExpirationStatus> {
        // An unset flag yields Left(MissingCheckFlag) instead of throwing; false is a valid
        // configured value.
        val flag = checkFlag ?: return left(Failure.MissingCheckFlag)
        return right(expirationInfoRepository.checkExpiration(flag))
    }

    fun setCheckFlag(checkFlag: Boolean): GetExpirationStatusTask {
        this.checkFlag = checkFlag
        return this
    }
}
