package app.remote

import app.background.ExpirationStatus
import app.data.AppDataStore
import app.expiration.LocalExpirationInfo
import app.expiration.LocalExpirationRepository
import app.messages.UserMessagesRepository
import app.ui.contracts.AppSettingsRepository
import app.ui.contracts.EventsRepository
import app.ui.contracts.ExpirationInfoRepository
import app.ui.contracts.SessionFlagsRepository
import app.menu.NavigationMenuSource
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.UserMessage
import ue.toUnitEvent
import yn.RegisteredEventsParser
import javax.inject.Inject

/**
 * The user's account on the server: expiry, licence, messages, notification history, flags.
 *
 * - account/get_account_data {"itemId": account id, "type": 1} -> {"daysCounter": days left,
 *   "menu": [{"id", "available": 0|1}] (the pages the account offers, in order)}
 * - core/get_local_license {} -> {"end": seconds (0: none), "text"}
 * - user/get_messages {"force": 0|1} -> {"messages": [{"id", "t", "title", "text", "read": 0|1}]}
 * - user/set_message_read {"id"} -> {}
 * - messages/load_interval {"itemId": user id, "timeFrom", "timeTo", "flags": 1536, "flagsMask": 65280,
 *   "loadCount"} -> {"messages": [{"t", "pos", "et", "tp"}]}
 * - item/update_custom_property {"itemId": user id, "name": "app_flag", "value": "1"|"0"} -> {}
 */
class RemoteAccountInfo @Inject constructor(
    private val client: RemoteClient,
    private val store: AppDataStore,
    private val settings: AppSettingsRepository
) : ExpirationInfoRepository, LocalExpirationRepository, UserMessagesRepository, EventsRepository, SessionFlagsRepository, NavigationMenuSource {

    /** A badge in the last week; with [checkFlag] also a popup, at most once a day. */
    override fun checkExpiration(checkFlag: Boolean): ExpirationStatus {
        val days = client.call("account/get_account_data", json("itemId" to store.getAccountId(), "type" to 1))
            .obj()?.long("daysCounter")?.toInt() ?: Int.MAX_VALUE
        val soon = days <= WARNING_DAYS
        val popup = checkFlag && soon && System.currentTimeMillis() - settings.getExpirationAlertShownTime() > DAY_MS
        return ExpirationStatus(soon, popup, days)
    }

    override fun getNavigationMenu(): List<NavigationMenuItem> =
        client.call("account/get_account_data", json("itemId" to store.getAccountId(), "type" to 1)).obj()?.get("menu").list()
            .mapNotNull { it.obj() }.mapIndexed { position, item -> NavigationMenuItem(item.long("id")!!.toInt(), position, isAvailable = item.long("available") == 1L) }

    override fun getLocalExpirationTime(): Long? =
        client.call("core/get_local_license").obj()?.long("end")?.takeIf { it > 0 }?.times(1000)

    override fun getLocalExpirationInfo() = LocalExpirationInfo(client.call("core/get_local_license").obj()?.str("text") ?: "")

    override fun setLocalExpirationAlertShown(timeMs: Long) = settings.setLocalExpirationAlertShownTime(timeMs)

    override fun getLocalExpirationAlertShown(): Long = settings.getLocalExpirationAlertShownTime()

    override fun getMessages(forceUpdate: Boolean): List<UserMessage> =
        client.call("user/get_messages", json("force" to if (forceUpdate) 1 else 0)).obj()?.get("messages").list()
            .mapNotNull { it.obj() }.map {
                UserMessage(it.long("id"), it.long("t") ?: 0, it.str("title") ?: "", it.str("text") ?: "", it.long("read") == 1L)
            }

    override fun setMessageRead(messageId: Int) {
        client.call("user/set_message_read", json("id" to messageId))
    }

    override fun events(from: Long, to: Long, pageSize: Long): List<UnitEvent> = RegisteredEventsParser().parse(
        client.call(
            "messages/load_interval",
            json("itemId" to store.getUserId(), "timeFrom" to from, "timeTo" to to, "flags" to 1536, "flagsMask" to 65280, "loadCount" to pageSize)
        )
    ).map { it.toUnitEvent(store.timeout) }

    override fun updateFlag(flag: Boolean) {
        client.call("item/update_custom_property", json("itemId" to store.getUserId(), "name" to "app_flag", "value" to if (flag) "1" else "0"))
    }

    private companion object {
        const val WARNING_DAYS = 7
        const val DAY_MS = 86_400_000L
    }
}
