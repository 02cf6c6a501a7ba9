package app.push

/**
 * The device's push token and its registration on the tracking server.
 */
interface PushRepository {
    /** The stored FCM or HMS token, or null before one was received. */
    fun getToken(): String?

    fun setToken(token: String?)

    fun checkPushes(appName: String, appId: String, device: String, token: String): PushResult

    fun registerPushes(appName: String, appId: String, device: String, token: String)

    fun updatePushes(appName: String, appId: String, device: String, token: String)

    /** Names of the unread notifications, at most [count]. */
    fun getUnreadNotifications(count: Int): List<String>
}
