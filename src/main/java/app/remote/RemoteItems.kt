package app.remote

import app.data.AppDataStore
import app.data.ItemsRemote
import app.events.EventType
import app.events.ServerEventsSource
import app.ui.contracts.BatchRepository
import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.item.UnitData
import gf.UnitRepository
import javax.inject.Inject

/**
 * Units, groups and resources of the session, kept in the local database ([UnitRepository]).
 *
 * - core/search_item {"id", "flags"} -> {"item": unit}
 * - core/search_items {"spec": {"itemsType", "propName": "sys_name", "propValueMask": "*", "sortType": "sys_name"},
 *   "force": 1, "flags", "from": 0, "to": 0} -> {"items": [...]}
 * - core/update_data_flags {"spec": [{"type": "type"|"id", "data": "avl_unit"|id, "flags", "mode": 0 set|1 add|2 remove}]}
 *   -> [{"i": id, "d": item|null, "f": flags}]
 * - core/get_hw_types {"filterType": "id", "filterValue": [id]} -> [{"id", "name"}]
 * - avl_evts {} -> {"tm": server time, "events": [{"i": id, "t": "m"|"u"|"d", "d": {...}}, or of the account:
 *   {"t": "n" notification fired | "cms" user message | "menu" pages changed | "report" report done}]}
 */
class RemoteItems @Inject constructor(
    private val client: RemoteClient,
    private val localUnits: UnitRepository,
    private val store: AppDataStore
) : ItemsRemote, BatchRepository, ServerEventsSource {

    override fun loadUnit(unitId: Long): UnitData? =
        client.call("core/search_item", json("id" to unitId, "flags" to ItemParser.UNIT_FLAGS)).obj()
            ?.get("item").obj()?.let(ItemParser::unit)

    override fun loadResources(): List<ResourceData> = client.search("avl_resource", 1).map(ItemParser::resource)

    override fun hardwareName(hardwareId: Long): String? =
        client.call("core/get_hw_types", json("filterType" to "id", "filterValue" to listOf(hardwareId))).list()
            .firstOrNull()?.obj()?.str("name")

    override fun unitIds(): List<Long> = client.search("avl_unit", 1).mapNotNull { it.long("id") }

    /**
     * After log-in: every unit and unit group of the user into the session and the local database,
     * and the drivers of the user's resources into the store.
     */
    override fun commitBatch(userId: Long, token: String) {
        val units = updateFlags(listOf(json("type" to "type", "data" to "avl_unit", "flags" to ItemParser.UNIT_FLAGS, "mode" to 0)))
        val parsed = units.map(ItemParser::unit)
        // saveUnits only updates rows already stored: new units are inserted, those gone are dropped.
        localUnits.addAndRemoveUnits(parsed, localUnits.getUnits(false).map { it.id } - parsed.map { it.id }.toSet())
        val groups = client.search("avl_unit_group", 1).map(ItemParser::group)
        localUnits.saveGroups(groups, localUnits.getGroupIds() - groups.map { it.id }.toSet())
        store.setDrivers(client.search("avl_resource", ItemParser.RESOURCE_DRIVERS).flatMap(ItemParser::drivers))
    }

    /** Adds [add] to and removes [delete] from the monitored units. */
    override fun saveBatch(userId: Long, add: List<Long>, delete: List<Long>, ids: List<Long>, mode: Int, token: String) {
        val spec = add.map { json("type" to "id", "data" to it, "flags" to ItemParser.UNIT_FLAGS, "mode" to 1) } +
            delete.map { json("type" to "id", "data" to it, "flags" to ItemParser.UNIT_FLAGS, "mode" to 2) }
        if (spec.isEmpty()) return
        localUnits.addAndRemoveUnits(updateFlags(spec).map(ItemParser::unit), delete)
    }

    /** The changes since the last poll, applied to the local database. */
    override fun poll(): List<EventType> {
        val events = try {
            client.call("avl_evts").obj()?.get("events").list().mapNotNull { it.obj() }
        } catch (e: RemoteException) {
            if (e.code == 1) return listOf(EventType.SESSION_EXPIRED) else throw e
        }
        if (events.isNullOrEmpty()) return emptyList()
        val accountEvents = events.mapNotNull { ACCOUNT_EVENTS[it.str("t")] }.distinct()
        if (events.none { it.long("i") != null }) return accountEvents
        val deleted = events.filter { it.str("t") == "d" }.mapNotNull { it.long("i") }
        if (deleted.isNotEmpty()) localUnits.deleteUnits(deleted)
        val changed = events.mapNotNull { it.long("i") }.distinct() - deleted.toSet()
        localUnits.saveUnits(changed.mapNotNull { id -> localUnits.getUnit(id)?.let { loadUnit(id) } })
        return accountEvents + EventType.UNIT_UPDATE
    }

    private fun updateFlags(spec: List<JsonObject>): List<JsonObject> =
        client.call("core/update_data_flags", json("spec" to spec)).list().mapNotNull { it.obj()?.get("d").obj() }

    private companion object {
        val ACCOUNT_EVENTS = mapOf(
            "n" to EventType.NEW_NOTIFICATION_MESSAGE_RECEIVED,
            "cms" to EventType.CMS_MESSAGES_UPDATED_FROM_AVL_EVENTS,
            "menu" to EventType.MENU_UPDATED,
            "report" to EventType.REPORT_READY
        )
    }
}
