package app.remote

import gf.UnitRepository
import javax.inject.Inject

/** A fired notification of the history: its unit, template name, text and time (s). */
data class NotificationMessage(val id: Long, val unitId: Long, val unitName: String, val unitIcon: String?, val name: String, val text: String, val time: Long)

/** A notification template of a resource; [isEnabled] while it fires. */
data class NotificationTemplate(val resourceId: Long, val id: Long, val name: String, val text: String, val type: String, val isEnabled: Boolean)

/**
 * The notifications page's data on the server:
 * - user/get_notifications {"count", "unread": 0} -> {"notifications": [{"id", "name", "unit", "txt", "t", "read"}]}
 * - user/delete_notifications {"ids": [...]} -> {}; user/set_notifications_read {} -> {}
 * - the resources' notification templates ("unf": {"<id>": {"id", "n", "txt", "trg": {"t"}, "fl": 1 on|0 off}}),
 *   changed by resource/update_notification {"itemId", "id", "callMode": "update" {"fl"} | "delete"}
 */
class RemoteNotifications @Inject constructor(private val client: RemoteClient, private val localUnits: UnitRepository) {

    fun history(): List<NotificationMessage> =
        client.call("user/get_notifications", json("count" to HISTORY_SIZE, "unread" to 0)).obj()?.get("notifications").list()
            .mapNotNull { it.obj() }.map {
                val unit = it.long("unit")?.let(localUnits::getUnit)
                NotificationMessage(it.long("id") ?: 0, it.long("unit") ?: 0, unit?.name ?: "", unit?.iconUrl, it.str("name") ?: "", it.str("txt") ?: "", it.long("t") ?: 0)
            }.sortedByDescending { it.time }

    fun templates(): List<NotificationTemplate> = client.search("avl_resource", RESOURCE_NOTIFICATIONS).flatMap { resource ->
        resource.get("unf").obj()?.entrySet().orEmpty().mapNotNull { it.value.obj() }.map {
            NotificationTemplate(resource.long("id")!!, it.long("id")!!, it.str("n") ?: "", it.str("txt") ?: "", it.get("trg").obj()?.str("t") ?: "", it.long("fl") != 0L)
        }
    }

    fun deleteHistory(ids: List<Long>) {
        client.call("user/delete_notifications", json("ids" to ids))
    }

    fun markRead() {
        client.call("user/set_notifications_read")
    }

    fun setEnabled(template: NotificationTemplate, enabled: Boolean) {
        client.call("resource/update_notification", json("itemId" to template.resourceId, "id" to template.id, "callMode" to "update", "fl" to if (enabled) 1 else 0))
    }

    fun deleteTemplate(template: NotificationTemplate) {
        client.call("resource/update_notification", json("itemId" to template.resourceId, "id" to template.id, "callMode" to "delete"))
    }

    private companion object {
        const val HISTORY_SIZE = 100
        const val RESOURCE_NOTIFICATIONS = 1 or 0x400
    }
}
