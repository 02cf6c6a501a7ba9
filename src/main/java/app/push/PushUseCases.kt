package app.push

import app.core.Either
import app.core.UseCase
import app.core.left
import app.core.right
import app.failure.Failure
import javax.inject.Inject

/**
 * A push call for this app and device: [Failure.NoToken] while no token is stored, else [call]
 * with the stored token.
 */
abstract class PushCallUseCase<T>(protected val pushRepository: PushRepository) : UseCase<T>() {
    private var appName = ""
    private var appId = ""
    private var device = ""

    operator fun invoke(appName: String, appId: String, device: String): PushCallUseCase<T> {
        this.appName = appName
        this.appId = appId
        this.device = device
        return this
    }

    protected abstract fun call(appName: String, appId: String, device: String, token: String): T

    override suspend fun execute(): Either<Failure, T> {
        val token = pushRepository.getToken()
        if (token.isNullOrEmpty()) return left(Failure.NoToken)
        return right(call(appName, appId, device, token))
    }
}

/** Asks the server whether this device is registered for pushes. */
class CheckPushesUseCase @Inject constructor(pushRepository: PushRepository) : PushCallUseCase<PushResult>(pushRepository) {
    override fun call(appName: String, appId: String, device: String, token: String) =
        pushRepository.checkPushes(appName, appId, device, token)
}

class RegisterPushesUseCase @Inject constructor(pushRepository: PushRepository) : PushCallUseCase<Unit>(pushRepository) {
    override fun call(appName: String, appId: String, device: String, token: String) =
        pushRepository.registerPushes(appName, appId, device, token)
}

class UpdatePushesUseCase @Inject constructor(pushRepository: PushRepository) : PushCallUseCase<Unit>(pushRepository) {
    override fun call(appName: String, appId: String, device: String, token: String) =
        pushRepository.updatePushes(appName, appId, device, token)
}

/**
 * Stores a new FCM token; the token is stored when called, so a push check right after sees it.
 */
class UpdateFcmTokenUseCase @Inject constructor(
    private val pushRepository: PushRepository
) : UseCase<Unit>() {

    operator fun invoke(token: String): UpdateFcmTokenUseCase {
        pushRepository.setToken(token)
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> = right(Unit)
}

/**
 * Stores a new HMS token (null clears it); stored when called, like [UpdateFcmTokenUseCase].
 */
class UpdateHuaweiPushTokenUseCase @Inject constructor(
    private val pushRepository: PushRepository
) : UseCase<Unit>() {

    operator fun invoke(token: String?): UpdateHuaweiPushTokenUseCase {
        pushRepository.setToken(token)
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> = right(Unit)
}

class GetUnreadNotificationsUseCase @Inject constructor(
    private val pushRepository: PushRepository
) : UseCase<List<String>>() {
    private var count = 1

    operator fun invoke(count: Int): GetUnreadNotificationsUseCase {
        this.count = count
        return this
    }

    override suspend fun execute(): Either<Failure, List<String>> =
        right(pushRepository.getUnreadNotifications(count))
}
