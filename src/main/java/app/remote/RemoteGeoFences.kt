package app.remote

import app.events.EventObservable
import app.events.EventType
import app.ui.contracts.GeoFenceRepository
import app.ui.contracts.UnitCardView
import com.google.gson.JsonObject
import com.jalberix.wialon.domain.entities.GeoFence
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Geofences ("zones") and geofence groups of the user's resources.
 *
 * - core/search_items of "avl_resource", flags 4097 + 0x80000 -> items {"id", "nm", "uacl", "mu",
 *   "zl": {"<id>": zone}, "zg": {"<id>": {"id", "n", "d", "zns": [zone ids]}}}; zone {"id", "n", "d", "t" (1 line,
 *   2 polygon, 3 circle), "w", "c", "min", "max", "ar", "pr", "b": {"min_x", "min_y", "max_x", "max_y", "cen_x", "cen_y"}}
 * - resource/get_zone_data {"itemId", "col": [id], "flags": 28} -> [zone with "p": [{"x", "y", "r"}]]
 * - resource/update_zone {"itemId", "id" (0: new), "callMode": "create"|"update"|"delete", "n", "d", "t", "w", "f": 0,
 *   "c", "min", "max", "p": [{"x", "y", "r"}]} -> [id, zone]
 * - resource/update_zones_group {"itemId", "id", "callMode", "n", "d", "zns"} -> [id, group]
 * - resource/get_zones_by_point {"spec": {"zoneId": {"<resource id>": []}, "lat", "lon"}} -> {"<resource id>": [zone ids]}
 * - resource/update_notification {"itemId", "id": 0, "callMode": "create", "n", "txt", "ta": 0, "td": 0,
 *   "trg": {"t": "geozone", "p": {"geozone_ids" | "geozone_group_ids": "id", "type": 0 entering|1 leaving}},
 *   "act": [{"t": "message", "p": {}}]} -> [id, notification]
 *
 * Shown geofences are kept in the session (resource id -> shown ids); a resource not kept yet shows
 * all of its geofences, as does a new one. Every change on the server posts GEOFENCES_UPDATED.
 */
@Singleton
class RemoteGeoFences @Inject constructor(
    private val client: RemoteClient,
    private val session: UnitCardView,
    private val events: EventObservable
) : GeoFenceRepository {

    /** Geofences containing a position, by "lat,lon", with the resources asked. */
    private val atPosition = ConcurrentHashMap<String, List<GeoFence>>()
    private val asked = ConcurrentHashMap<String, Pair<Position, List<String>>>()

    override fun addresses(position: Position): List<GeoFence>? = atPosition[key(position)]

    override fun storeGeoFences(position: Position, resourceIds: List<String>) {
        val answer = client.call(
            "resource/get_zones_by_point",
            json("spec" to json("zoneId" to json(*resourceIds.map { it to emptyList<Long>() }.toTypedArray()), "lat" to position.latitude, "lon" to position.longitude))
        ).obj() ?: return
        val ids = answer.entrySet().flatMap { (resourceId, zones) -> zones.list().map { resourceId.toLong() to it.asLong } }.toSet()
        atPosition[key(position)] = getGeoFences().filter { (it.resourceId to it.id) in ids }.map { GeoFence(it.name, it.color) }
        asked[key(position)] = position to resourceIds
    }

    override fun refresh() = asked.values.toList().forEach { (position, resources) -> storeGeoFences(position, resources) }

    override fun clear() {
        atPosition.clear()
        asked.clear()
    }

    override fun getGeoFencesGroups(): List<GeoFencesGroup> = resources().flatMap { resource ->
        val zones = zones(resource)
        resource.get("zg").obj()?.entrySet().orEmpty().mapNotNull { it.value.obj() }.map { group(resource.long("id")!!, it, zones) }
    }

    override fun getGeoFences(): List<GeoFenceDomainEntity> = resources().flatMap(::zones)

    override fun getResourcesWithAccess(): Map<Long, Boolean> =
        resources().associate { it.long("id")!! to ((it.long("uacl") ?: 0) and EDIT_GEOFENCES != 0L) }

    override fun loadGeoFenceDetails(resourceId: Long, id: Long): GeoFenceDetails {
        val zone = client.call("resource/get_zone_data", json("itemId" to resourceId, "col" to listOf(id), "flags" to 28)).list().first().obj()!!
        return GeoFenceDetails(
            resourceId, id, zone.str("n"), zone.long("c")?.toInt(), zone.double("ar"), zone.long("min")?.toInt(),
            zone.long("max")?.toInt(), zone.double("pr"), zone.str("d"), getGroupsForResource(resourceId).filter { id in it.geoFencesIds.orEmpty() }
        ).apply {
            points = points(zone)
            wParam = zone.long("w")
            type = zone.long("t")?.toInt()
            measure = getResourceMeasure(resourceId)
        }
    }

    override fun getGroupsForResource(resourceId: Long?): List<GeoFencesGroup> =
        getGeoFencesGroups().filter { resourceId == null || it.resourceId == resourceId }

    /** The details' groups are the ones whose geofences the editor changed: they are saved too. */
    override fun updateGeoFence(details: GeoFenceDetails): GeoFenceDomainEntity {
        val zone = saveZone(details, "update", details.geoFenceId)
        details.groupsForThisGeofence?.forEach { updateGeoFencesGroup(it.resourceId, it.geoFencesGroupId, it.name, it.description ?: "", it.geoFencesIds.orEmpty()) }
        return zone
    }

    /** The copy goes into the original's groups as the editor changed them (the details' groups). */
    override fun copyGeoFence(details: GeoFenceDetails): GeoFenceDomainEntity {
        val changed = details.groupsForThisGeofence.orEmpty().associateBy { it.geoFencesGroupId }
        val copy = saveZone(details, "create", 0)
        getGroupsForResource(details.resourceId).filter { details.geoFenceId in (changed[it.geoFencesGroupId] ?: it).geoFencesIds.orEmpty() }
            .forEach { updateGeoFencesGroup(it.resourceId, it.geoFencesGroupId, it.name, it.description ?: "", it.geoFencesIds.orEmpty() + copy.id) }
        return copy
    }

    override fun createGeoFence(
        name: String, description: String, minZoom: Int, maxZoom: Int, color: Int, point: GeoFencePoint, groups: List<GeoFencesGroup>?
    ): GeoFenceDomainEntity {
        val resourceId = groups?.firstOrNull()?.resourceId ?: getResourcesWithAccess().entries.first { it.value }.key
        val details = GeoFenceDetails(resourceId, 0, name, color, null, minZoom, maxZoom, null, description, groups).apply {
            points = listOf(point)
            type = CIRCLE
        }
        val created = saveZone(details, "create", 0)
        // The editor marks the geofence not created yet as -1 in the groups it joins: the new id takes its place.
        groups?.forEach { updateGeoFencesGroup(it.resourceId, it.geoFencesGroupId, it.name, it.description ?: "", it.geoFencesIds.orEmpty().filter { id -> id != -1L } + created.id) }
        return created
    }

    override fun deleteGeoFence(resourceId: Long, id: Long) {
        client.call("resource/update_zone", json("itemId" to resourceId, "id" to id, "callMode" to "delete"))
        events.post(EventType.GEOFENCES_UPDATED)
    }

    override fun deleteGeoFencesGroup(resourceId: Long, groupId: Long) {
        client.call("resource/update_zones_group", json("itemId" to resourceId, "id" to groupId, "callMode" to "delete"))
        events.post(EventType.GEOFENCES_UPDATED)
    }

    override fun updateGeoFenceDescription(resourceId: Long, id: Long, description: String) {
        updateGeoFence(loadGeoFenceDetails(resourceId, id).apply { this.description = description })
    }

    override fun updateGroupDescription(resourceId: Long, groupId: Long, description: String) {
        val group = getGroupsForResource(resourceId).first { it.geoFencesGroupId == groupId }
        updateGeoFencesGroup(resourceId, groupId, group.name, description, group.geoFencesIds.orEmpty())
    }

    override fun getResourceMeasure(resourceId: Long): Int =
        resources().firstOrNull { it.long("id") == resourceId }?.long("mu")?.toInt() ?: 0

    override fun createGeoFencesGroup(resourceId: Long?, name: String, description: String, geoFenceIds: List<Long>): GeoFencesGroup =
        saveGroup(resourceId ?: getResourcesWithAccess().entries.first { it.value }.key, 0, "create", name, description, geoFenceIds)

    override fun createGeoFenceNotification(resourceId: Long, geoFenceId: Long, isGroup: Boolean, name: String, text: String, onLeaving: Boolean) {
        val trigger = json((if (isGroup) "geozone_group_ids" else "geozone_ids") to geoFenceId.toString(), "type" to if (onLeaving) 1 else 0)
        client.call(
            "resource/update_notification",
            json(
                "itemId" to resourceId, "id" to 0, "callMode" to "create", "n" to name, "txt" to text, "ta" to 0, "td" to 0,
                "trg" to json("t" to "geozone", "p" to trigger), "act" to listOf(json("t" to "message", "p" to json()))
            )
        )
    }

    override fun updateGeoFencesGroup(resourceId: Long, groupId: Long, name: String, description: String, geoFenceIds: List<Long>) =
        saveGroup(resourceId, groupId, "update", name, description, geoFenceIds)

    private fun resources() = client.search("avl_resource", 4097 or 0x80000)

    private fun zones(resource: JsonObject): List<GeoFenceDomainEntity> {
        val resourceId = resource.long("id")!!
        val zones = resource.get("zl").obj()?.entrySet().orEmpty().mapNotNull { it.value.obj() }
        if (session.getVisibleGeoFences()[resourceId] == null) showZones(resourceId, zones.map { it.long("id")!! })
        return zones.map { zone(resourceId, it) }
    }

    private fun showZones(resourceId: Long, ids: List<Long>) =
        session.changeGeoFencesVisibility(resourceId, ids.toMutableList(), true)

    private fun zone(resourceId: Long, zone: JsonObject): GeoFenceDomainEntity {
        val bounds = zone.get("b").obj()
        return GeoFenceDomainEntity(
            zone.long("id")!!, resourceId, zone.str("n") ?: "", zone.str("d"), zone.long("t")?.toInt(), null, zone.long("c")?.toInt(),
            session.getVisibleGeoFences()[resourceId]?.contains(zone.long("id")!!) ?: true, zone.long("min")?.toInt(), zone.long("max")?.toInt(), zone.double("ar"), zone.double("pr"),
            bounds?.double("min_x"), bounds?.double("min_y"), bounds?.double("max_x"), bounds?.double("max_y"),
            bounds?.double("cen_x"), bounds?.double("cen_y"), points(zone), zone.long("w")
        )
    }

    private fun points(zone: JsonObject) =
        zone.get("p").list().mapNotNull { it.obj() }.map { GeoFencePoint(it.double("x") ?: 0.0, it.double("y") ?: 0.0, it.long("r") ?: 0) }

    private fun group(resourceId: Long, json: JsonObject, zones: List<GeoFenceDomainEntity>): GeoFencesGroup {
        val ids = json.get("zns").list().map { it.asLong }
        val members = zones.filter { it.id in ids }
        return GeoFencesGroup(json.long("id")!!, resourceId, json.str("n") ?: "", json.str("d"), ids, members.all { it.isVisible }, members)
    }

    private fun saveZone(details: GeoFenceDetails, mode: String, id: Long): GeoFenceDomainEntity {
        val answer = client.call(
            "resource/update_zone",
            json(
                "itemId" to details.resourceId, "id" to id, "callMode" to mode, "n" to details.name, "d" to (details.description ?: ""),
                "t" to (details.type ?: CIRCLE), "w" to (details.wParam ?: 0), "f" to 0, "c" to (details.color ?: 0),
                "min" to (details.minVisibleZoom ?: 1), "max" to (details.maxVisibleZoom ?: 19),
                "p" to details.points.map { json("x" to it.x, "y" to it.y, "r" to it.radius) }
            )
        )
        val zone = answer.list()[1].obj()!!
        if (mode == "create") showZones(details.resourceId, listOf(zone.long("id")!!))
        events.post(EventType.GEOFENCES_UPDATED)
        return zone(details.resourceId, zone)
    }

    private fun saveGroup(resourceId: Long, id: Long, mode: String, name: String, description: String, ids: List<Long>): GeoFencesGroup {
        val answer = client.call(
            "resource/update_zones_group",
            json("itemId" to resourceId, "id" to id, "callMode" to mode, "n" to name, "d" to description, "zns" to ids)
        )
        events.post(EventType.GEOFENCES_UPDATED)
        return group(resourceId, answer.list()[1].obj()!!, getGeoFences().filter { it.resourceId == resourceId })
    }

    private fun key(position: Position) = "${position.latitude},${position.longitude}"

    private companion object {
        /** The resource access bit for creating, editing and deleting geofences. */
        const val EDIT_GEOFENCES = 0x100000L
        const val CIRCLE = 3
    }
}
