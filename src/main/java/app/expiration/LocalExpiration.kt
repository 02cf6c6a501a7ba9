package app.expiration

import app.core.Either
import app.core.UseCase
import app.core.left
import app.core.right
import app.failure.Failure
import java.text.DateFormat
import java.util.Date
import javax.inject.Inject

/**
 * The licence notice of a tracking-server Local installation.
 */
data class LocalExpirationInfo(val text: String)

/**
 * The tracking-server Local licence as the server reports it.
 */
interface LocalExpirationRepository {
    /** When the server's licence ends (ms), or null when it has no end. */
    fun getLocalExpirationTime(): Long?

    fun getLocalExpirationInfo(): LocalExpirationInfo

    /** Stores when the licence alert was last shown (ms). */
    fun setLocalExpirationAlertShown(timeMs: Long)

    fun getLocalExpirationAlertShown(): Long
}

/**
 * Whether the Local licence has ended, with its end date for display; [Failure.Empty] for a server
 * without a Local licence, or for a running one whose banner was shown today.
 */
class GetWialonLocalExpiredDateUseCase @Inject constructor(
    private val repository: LocalExpirationRepository
) : UseCase<Pair<Boolean, String>>() {

    override suspend fun execute(): Either<Failure, Pair<Boolean, String>> {
        val end = repository.getLocalExpirationTime() ?: return left(Failure.Empty)
        val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
        val date = format.format(Date(end))
        val ended = System.currentTimeMillis() >= end
        // The banner of a running licence is not shown again on the day it was last shown.
        if (!ended && format.format(Date(repository.getLocalExpirationAlertShown())) == format.format(Date())) return left(Failure.Empty)
        return right(ended to date)
    }
}

class GetLocalExpirationInfoUseCase @Inject constructor(
    private val repository: LocalExpirationRepository
) : UseCase<LocalExpirationInfo>() {

    override suspend fun execute(): Either<Failure, LocalExpirationInfo> =
        right(repository.getLocalExpirationInfo())
}
