/*
 * Keeps the push token in the device's private "push" preferences and talks to the server about
 * its registration. checkPushes decides whether the token must be registered, registerPushes and
 * updatePushes send it, and getUnreadNotifications fetches the names of unread notifications. The
 * four server calls share one parameter object built by params.
 */
package app.remote

import android.content.Context
import app.push.PushRepository
import app.push.PushResult
import javax.inject.Inject

/**
 * The push token is kept on the device (preferences "push"); the registration on the server:
 * - user/check_push {"appName", "appId", "device", "token"} -> {"status": 0 registered | 1 not registered}
 * - user/register_push, user/update_push (same params) -> {}
 * - user/get_notifications {"count", "unread": 1} -> {"notifications": [{"name"}]}
 */
class RemotePush @Inject constructor(private val client: RemoteClient, context: Context) : PushRepository {

    private val prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE)

    override fun getToken(): String? = prefs.getString("token", null)

    /**
     * apply writes in the background, and a null token removes the stored key, so getToken then
     * returns null.
     */
    override fun setToken(token: String?) = prefs.edit().putString("token", token).apply()

    /**
     * Only a status of exactly 0 means Ok. Any other status, a missing one or a non-object answer
     * gives Register, and any thrown exception gives Error instead of propagating.
     */
    override fun checkPushes(appName: String, appId: String, device: String, token: String): PushResult = try {
        if (client.call("user/check_push", params(appName, appId, device, token)).obj()?.long("status") == 0L) PushResult.Ok else PushResult.Register
    } catch (e: Exception) {
        PushResult.Error
    }

    override fun registerPushes(appName: String, appId: String, device: String, token: String) {
        client.call("user/register_push", params(appName, appId, device, token))
    }

    override fun updatePushes(appName: String, appId: String, device: String, token: String) {
        client.call("user/update_push", params(appName, appId, device, token))
    }

    override fun getUnreadNotifications(count: Int): List<String> =
        client.call("user/get_notifications", json("count" to count, "unread" to 1)).obj()?.get("notifications").list()
            .mapNotNull { it.obj()?.str("name") }

    private fun params(appName: String, appId: String, device: String, token: String) =
        json("appName" to appName, "appId" to appId, "device" to device, "token" to token)
}
