package app.push

import app.core.Either
import app.core.UseCase
import app.core.left
import app.core.right
import app.failure.Failure
import javax.inject.Inject

/**
 * Asks the server whether this device is registered for pushes; [Failure.NoToken] while no token
 * is stored.
 */
class CheckPushesUseCase @Inject constructor(
    private val pushRepository: PushRepository
) : UseCase<PushResult>() {
    private var appName = ""
    private var appId = ""
    private var device = ""

    operator fun invoke(appName: String, appId: String, device: String): CheckPushesUseCase {
        this.appName = appName
        this.appId = appId
        this.device = device
        return this
    }

    override suspend fun execute(): Either<Failure, PushResult> {
        val token = pushRepository.getToken()
        if (token.isNullOrEmpty()) return left(Failure.NoToken)
        return right(pushRepository.checkPushes(appName, appId, device, token))
    }
}

class RegisterPushesUseCase @Inject constructor(
    private val pushRepository: PushRepository
) : UseCase<Unit>() {
    private var appName = ""
    private var appId = ""
    private var device = ""

    operator fun invoke(appName: String, appId: String, device: String): RegisterPushesUseCase {
        this.appName = appName
        this.appId = appId
        this.device = device
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> {
        val token = pushRepository.getToken()
        if (token.isNullOrEmpty()) return left(Failure.NoToken)
        pushRepository.registerPushes(appName, appId, device, token)
        return right(Unit)
    }
}

class UpdatePushesUseCase @Inject constructor(
    private val pushRepository: PushRepository
) : UseCase<Unit>() {
    private var appName = ""
    private var appId = ""
    private var device = ""

    operator fun invoke(appName: String, appId: String, device: String): UpdatePushesUseCase {
        this.appName = appName
        this.appId = appId
        this.device = device
        return this
    }

    override suspend fun execute(): Either<Failure, Unit> {
        val token = pushRepository.getToken()
        if (token.isNullOrEmpty()) return left(Failure.NoToken)
        pushRepository.updatePushes(appName, appId, device, token)
        return right(Unit)
    }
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
