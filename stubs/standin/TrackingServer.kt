// Stand-in for the tracking server (its Remote API, as app.remote.RemoteClient calls it): a plain
// loopback HTTP server that answers from the state it keeps, seeded from a JSON data file
// (stubs/standin/seed.json). What is saved (geofences, groups, settings, messages read) is read back.
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlin.math.cos
import kotlin.math.hypot

/**
 * Seed: {"users": [{"id", "nm", "authHash", "password", "account", "daysCounter", "menu": [{"id", "available"}]}], "license": {"end", "text"},
 * "hwTypes": [{"id", "name"}],
 * "items": [items with "cls": "avl_unit"|"avl_unit_group"|"avl_resource", shaped as the Remote API returns them],
 * "messages": {"<unit id>": [{"t", "pos", "p", "et", "tp"}]}, "events": {"<unit id>": {"<detector>": [intervals]}},
 * "userMessages": [{"id", "t", "title", "text", "read"}], "notifications": [{"id", "name", "unit", "txt", "t", "read"}], "videoFiles": {"<unit id>": [file]},
 * "timelines": {"<unit id>": {"tm", "from", "to", "segments"}}, "trackMessages": more "messages"}. Units without seeded
 * "trips"/"speedings" get them computed from their messages.
 */
class TrackingServer(seed: String) {

    /** The data it answers from (tests may change it). */
    val state: JsonObject = JsonParser.parseString(seed).asJsonObject.apply {
        // "trackMessages" (same shape as "messages") joins the units' messages.
        obj("trackMessages").entrySet().forEach { (unit, list) -> array(child(this, "messages"), unit).addAll(list.asJsonArray) }
    }
    /**
     * Session ids map to user ids and leave only through expireSessions or core/logout; the real
     * server also drops a session after a spell without requests, which this stub does not do.
     */
    private val sessions = HashMap<String, Long>()
    /** The messages each session has loaded: every messages/load_interval replaces them, and get_messages and calc_sensors read them by index. */
    private val loaded = HashMap<String, List<JsonObject>>()
    /** The track layer each session has on the map (render/create_messages_layer). */
    private val layers = HashMap<String, String>()
    private val pending = HashMap<String, MutableList<JsonObject>>()
    private var report: JsonObject? = null
    private var nextId = 1000L
    private var server: HttpServer? = null

    /** The server's clock (epoch seconds) when set, else the machine's: a run can live in the seed's day. */
    var clock: Long? = null

    /** Commands sent, as {"itemId", "commandName", "param"}. */
    val sentCommands = JsonArray()

    /** Starts on a free loopback port; returns the API address to give ScopeHolder.setServerUrl. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/wialon/ajax.html") { exchange ->
            val form = (exchange.requestURI.rawQuery ?: "") + "&" + exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val args = form.split('&').filter { '=' in it }.associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val (type, body) = synchronized(this) { answer(args["svc"] ?: "", args["params"] ?: "{}", args["sid"] ?: "") }
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() = server?.stop(0)

    /** Drops every session: later calls with their ids are refused (error 1). */
    @Synchronized
    fun expireSessions() = sessions.clear()

    /** A new message of a unit: its position becomes the unit's, and the sessions get an event. */
    @Synchronized
    fun addMessage(unitId: Long, message: JsonObject) {
        messages(unitId).add(message)
        item(unitId)?.let { unit -> message.get("pos")?.let { unit.add("pos", it.deepCopy().apply { asJsonObject.add("t", message.get("t")) }) } }
        pending.values.forEach { it.add(obj("i" to unitId, "t" to "m", "d" to message)) }
    }

    /** An event of the account ("n", "cms", "menu", "report") for every session's next poll. */
    @Synchronized
    fun post(kind: String) = pending.values.forEach { it.add(obj("t" to kind)) }

    /** A history interval of a unit (a trip, a speeding, ...) found by the [detector]. */
    @Synchronized
    fun addEvent(unitId: Long, detector: String, interval: JsonObject) = array(child(child(state, "events"), unitId.toString()), detector).add(interval)

    private fun answer(svc: String, params: String, sid: String): Pair<String, ByteArray> {
        if (svc == "report/export_result") return "application/pdf" to pdf(report, JsonParser.parseString(params).asJsonObject.str("pageOrientation"))
        val result = try {
            call(svc, JsonParser.parseString(params), sid)
        } catch (e: Failure) {
            obj("error" to e.code)
        }
        return "application/json" to result.toString().toByteArray()
    }

    private class Failure(val code: Int) : Exception()

    private fun call(svc: String, params: JsonElement, sid: String): JsonElement {
        val p = params as? JsonObject ?: JsonObject()
        if (svc == "core/use_auth_hash") {
            val user = state.arr("users").map { it.asJsonObject }.firstOrNull { it.str("authHash") == p.str("authHash") } ?: throw Failure(8)
            val eid = UUID.randomUUID().toString().replace("-", "")
            sessions[eid] = user.long("id")
            pending[eid] = ArrayList()
            return obj("eid" to eid, "user" to obj("id" to user.long("id"), "nm" to user.str("nm")), "tm" to now())
        }
        if (svc == "core/login") {
            val user = state.arr("users").map { it.asJsonObject }.firstOrNull { it.str("nm") == p.str("user") && it.str("password") == p.str("password") } ?: throw Failure(8)
            return call("core/use_auth_hash", obj("authHash" to user.str("authHash")), sid)
        }
        val userId = sessions[sid] ?: throw Failure(1)
        val user = state.arr("users").map { it.asJsonObject }.first { it.long("id") == userId }
        /**
         * Specs select items only by type or id, with no name masks, sorting or paging, unlike the
         * real server, which applies the search spec's mask and sort.
         */
        return when (svc) {
            "core/batch" -> JsonArray().apply {
                p.arr("params").forEach { entry ->
                    add(try { call(entry.asJsonObject.str("svc")!!, entry.asJsonObject.get("params"), sid) } catch (e: Failure) { obj("error" to e.code) })
                }
            }
            "core/search_items" -> obj("items" to JsonArray().apply { items(p.obj("spec").str("itemsType")).forEach { add(it) } })
            "core/search_item" -> item(p.long("id"))?.let { obj("item" to it) } ?: JsonObject()
            "core/get_hw_types" -> JsonArray().apply { state.arr("hwTypes").filter { p.arr("filterValue").contains(it.asJsonObject.get("id")) }.forEach { add(it) } }
            "core/update_data_flags" -> JsonArray().apply {
                p.arr("spec").map { it.asJsonObject }.forEach { spec ->
                    // The user's monitored units (all until the first change) are kept across sessions.
                    val monitored = user.getAsJsonArray("monitored") ?: JsonArray().also { m -> items("avl_unit").forEach { m.add(it.get("id")) }; user.add("monitored", m) }
                    if (spec.str("type") == "id") monitored.remove(spec.get("data")).also { if (spec.long("mode") == 1L) monitored.add(spec.get("data")) }
                    val chosen = if (spec.str("type") == "type") items(spec.str("data")).filter { spec.str("data") != "avl_unit" || monitored.contains(it.get("id")) } else listOfNotNull(item(spec.long("data")))
                    // Each item goes out whole whatever the flags, while the real server returns
                    // only the fields those flags select.
                    chosen.forEach { add(obj("i" to it.long("id"), "d" to if (spec.long("mode") == 2L) null else it, "f" to spec.long("flags"))) }
                }
            }
            "avl_evts" -> obj("tm" to now(), "events" to pending[sid]?.let { ArrayList(it).also { _ -> it.clear() } })
            "events/load" -> {
                val detectors = p.arr("detectors").map { it.asJsonObject.str("type") }
                val from = p.obj("selector").long("timeFrom")
                val to = p.obj("selector").long("timeTo")
                // Only a number after "s>" in the selector's expression is read, as a lower bound
                // on max_speed; the real server evaluates the whole expression.
                val limit = p.obj("selector").str("expr")?.substringAfter("s>", "")?.trimEnd('}')?.toDoubleOrNull()
                val events = state.obj("events").obj(p.long("itemId").toString())
                JsonObject().apply {
                    detectors.distinct().forEach { detector ->
                        add(detector!!, JsonArray().apply {
                            (events.get(detector) as? JsonArray ?: intervals(p.long("itemId"), detector, from, to)).filter { it.asJsonObject.obj("from").long("t") in from..to && it.asJsonObject.double("max_speed") > (limit ?: -1.0) }.forEach { add(withTrack(p.long("itemId"), it.asJsonObject)) }
                        })
                    }
                }
            }
            "messages/load_interval" -> {
                val events = p.long("flags") and 0x600L != 0L
                val list = messages(p.long("itemId")).map { it.asJsonObject }
                    .filter { it.long("t") in p.long("timeFrom")..p.long("timeTo") && (if (events) it.has("et") else it.has("pos") && !it.has("et")) }
                loaded[sid] = list
                obj("count" to list.size, "messages" to JsonArray().apply { list.take(p.long("loadCount").coerceAtMost(Int.MAX_VALUE.toLong()).toInt()).forEach { add(it) } })
            }
            "messages/get_messages" -> JsonArray().apply { range(sid, p).forEach { add(it) } }
            "unit/calc_sensors" -> {
                val sensors = item(p.long("unitId"))?.obj("sens")?.entrySet()?.map { it.value.asJsonObject } ?: emptyList()
                JsonArray().apply {
                    range(sid, p).forEach { message ->
                        add(JsonObject().apply { sensors.forEach { s -> message.obj("p").get(s.str("p") ?: "")?.let { add(s.long("id").toString(), it) } } })
                    }
                }
            }
            "render/create_messages_layer" -> {
                layers[sid] = p.str("layerName") ?: ""
                val list = messages(p.long("itemId")).map { it.asJsonObject }.filter { it.has("pos") && !it.has("et") && it.long("t") in p.long("timeFrom")..p.long("timeTo") }
                val pos = list.map { it.obj("pos") }
                fun point(m: JsonObject?) = m?.let { obj("time" to it.long("t"), "lat" to it.obj("pos").double("y"), "lon" to it.obj("pos").double("x")) }
                val mileage = pos.zipWithNext { a, b -> metres(a.double("y"), a.double("x"), b.double("y"), b.double("x")) }.sum()
                obj(
                    "name" to p.str("layerName"),
                    "bounds" to if (pos.isEmpty()) JsonArray() else listOf(pos.minOf { it.double("y") }, pos.minOf { it.double("x") }, pos.maxOf { it.double("y") }, pos.maxOf { it.double("x") }),
                    "units" to listOf(obj(
                        "id" to p.long("itemId"), "msgs" to obj("count" to list.size, "first" to point(list.firstOrNull()), "last" to point(list.lastOrNull())),
                        "mileage" to mileage, "max_speed" to (pos.maxOfOrNull { it.long("s") } ?: 0)
                    ))
                )
            }
            "render/remove_all_layers" -> JsonObject().also { layers.remove(sid) }
            "render/hit_test" -> loaded[sid].orEmpty().takeIf { layers[sid] == p.str("layerName") }.orEmpty().minByOrNull { metres(it.obj("pos").double("y"), it.obj("pos").double("x"), p.double("lat"), p.double("lon")) }
                ?.takeIf { metres(it.obj("pos").double("y"), it.obj("pos").double("x"), p.double("lat"), p.double("lon")) <= p.double("radius") } ?: JsonObject()
            "gis_geocode" -> JsonArray().apply { p.arr("coords").forEach { c -> add(address(c.asJsonObject.double("lat"), c.asJsonObject.double("lon"))) } }
            "unit/exec_cmd" -> {
                val unit = item(p.long("itemId")) ?: throw Failure(7)
                if (unit.arr("cmds").none { it.asJsonObject.str("n") == p.str("commandName") }) throw Failure(4)
                // The command reaches no device here: it is only recorded for tests to read, where
                // the real server passes it on to the unit.
                sentCommands.add(p)
                JsonObject()
            }
            "report/exec_report" -> {
                // The template's object: a unit, a unit group, or (secondary id) a geofence or geofence group of the resource.
                val template = item(p.long("reportResourceId")).obj("rep").get(p.long("reportTemplateId").toString()) as? JsonObject ?: throw Failure(4)
                val target = item(p.long("reportObjectId")) ?: throw Failure(7)
                if (target.long("uacl") and 0x100000L == 0L) throw Failure(7)
                val secId = p.long("reportObjectSecId").toString()
                val zone = target.obj("zl").get(secId) as? JsonObject ?: target.obj("zg").get(secId) as? JsonObject
                val zones = if (zone == null) emptyList() else if (zone.has("zns")) zone.arr("zns").mapNotNull { target.obj("zl").get(it.asString) as? JsonObject } else listOf(zone)
                val units = when {
                    zone != null -> items("avl_unit")
                    target.str("cls") == "avl_unit_group" -> target.arr("u").mapNotNull { item(it.asLong) }
                    else -> listOf(target)
                }
                val interval = p.obj("interval")
                // Whatever the template defines, the rows are just the position messages in the
                // interval, inside the chosen zones when a zone is given; the real server builds
                // the template's own tables.
                val rows = units.flatMap { unit ->
                    messages(unit.long("id")).map { it.asJsonObject }.filter { m ->
                        m.long("t") in interval.long("from")..interval.long("to") && m.has("pos") &&
                            (zones.isEmpty() || zones.any { contains(it, m.obj("pos").double("y"), m.obj("pos").double("x")) })
                    }.map { m -> obj("unit" to unit.str("nm"), "t" to m.long("t"), "y" to m.obj("pos").double("y"), "x" to m.obj("pos").double("x"), "s" to m.obj("pos").long("s")) }
                }
                report = obj("template" to template.str("n"), "object" to (zone?.str("n") ?: target.str("nm")), "from" to interval.long("from"), "to" to interval.long("to"), "rows" to rows)
                obj("reportResult" to obj(
                    "tables" to if (rows.isEmpty()) JsonArray() else listOf(obj("name" to "messages", "rows" to rows.size)),
                    "stats" to if (rows.isEmpty()) JsonArray() else listOf(listOf("Messages", rows.size.toString()))
                ))
            }
            "report/get_report_status" -> obj("status" to if (report != null) 4 else 0)
            "resource/get_zone_data" -> JsonArray().apply { p.arr("col").forEach { id -> zones(p.long("itemId")).get(id.asString)?.let { add(it) } } }
            "resource/update_zone" -> save(p, "zl", listOf("n", "d", "t", "w", "f", "c", "min", "max", "p")) { zone ->
                val points = zone.arr("p").map { it.asJsonObject }
                // Area and perimeter are filled in below only for a one-point circle (type 3),
                // while the real server reports them for other zone shapes too.
                zone.add("b", obj(
                    "min_x" to points.minOfOrNull { it.double("x") - radius(it) }, "min_y" to points.minOfOrNull { it.double("y") - radius(it) },
                    "max_x" to points.maxOfOrNull { it.double("x") + radius(it) }, "max_y" to points.maxOfOrNull { it.double("y") + radius(it) },
                    "cen_x" to points.map { it.double("x") }.average(), "cen_y" to points.map { it.double("y") }.average()
                ))
                // A circle's area and perimeter follow from its radius.
                points.singleOrNull()?.takeIf { zone.long("t") == 3L }?.double("r")?.let { r ->
                    zone.addProperty("ar", Math.PI * r * r)
                    zone.addProperty("pr", 2 * Math.PI * r)
                }
            }
            "resource/update_zones_group" -> save(p, "zg", listOf("n", "d", "zns")) {}
            "resource/get_zones_by_point" -> JsonObject().apply {
                val spec = p.obj("spec")
                spec.obj("zoneId").keySet().forEach { resourceId ->
                    add(resourceId, JsonArray().apply {
                        zones(resourceId.toLong()).entrySet().map { it.value.asJsonObject }
                            .filter { contains(it, spec.double("lat"), spec.double("lon")) }.forEach { add(it.long("id")) }
                    })
                }
            }
            "resource/update_notification" -> save(p, "unf", listOf("n", "txt", "ta", "td", "trg", "act", "fl")) {}
            "account/get_account_data" -> obj("daysCounter" to user.get("daysCounter"), "menu" to user.get("menu"))
            "core/create_auth_hash" -> obj("authHash" to user.str("authHash"))
            "core/logout" -> JsonObject().also { sessions.remove(sid); pending.remove(sid) }
            "core/get_local_license" -> state.obj("license")
            "user/get_messages" -> obj("messages" to state.arr("userMessages"))
            "user/set_message_read" -> JsonObject().also {
                state.arr("userMessages").map { it.asJsonObject }.filter { it.long("id") == p.long("id") }.forEach { it.addProperty("read", 1) }
            }
            "user/update_password" -> {
                if (user.str("password") != p.str("oldPassword")) throw Failure(7)
                user.addProperty("password", p.str("newPassword"))
                JsonObject()
            }
            "item/update_custom_property" -> JsonObject().also {
                val target = if (p.long("itemId") == userId) user else item(p.long("itemId")) ?: throw Failure(7)
                target.add("prp", (target.get("prp") as? JsonObject ?: JsonObject()).apply { add(p.str("name")!!, p.get("value")) })
            }
            "user/check_push" -> obj("status" to if (user.obj("push").str("token") == p.str("token")) 0 else 1)
            "user/register_push", "user/update_push" -> JsonObject().also { user.add("push", p) }
            "user/get_notifications" -> obj("notifications" to JsonArray().apply {
                state.arr("notifications").filter { p.long("unread") != 1L || it.asJsonObject.long("read") == 0L }.take(p.long("count").toInt()).forEach { add(it) }
            })
            "user/set_notifications_read" -> JsonObject().also { state.arr("notifications").forEach { it.asJsonObject.addProperty("read", 1) } }
            "user/delete_notifications" -> JsonObject().also { p.arr("ids").forEach { id -> state.arr("notifications").removeAll { it.asJsonObject.long("id") == id.asLong } } }
            "video/get_timeline" -> state.obj("timelines").get(p.long("itemId").toString()) ?: obj("tm" to now(), "from" to p.long("from"), "to" to p.long("to"), "segments" to JsonArray())
            "video/update_settings" -> JsonObject().also {
                val unit = item(p.long("itemId")) ?: throw Failure(7)
                unit.add("video", obj("cameras" to p.arr("cameras").map { c -> c.asJsonObject.deepCopy().apply { addProperty("available", true) } }))
            }
            "video/list_files" -> obj("files" to JsonArray().apply {
                videoFiles(p.long("itemId")).map { it.asJsonObject }
                    .filter { it.long("start") in p.long("from")..p.long("to") && (p.str("channel").isNullOrEmpty() || it.long("channel").toString() == p.str("channel")) }
                    .forEach { add(it.deepCopy().apply { addProperty("url", "http://127.0.0.1:${server?.address?.port}/${str("url")}") }) }
            })
            "video/get_url" -> obj("url" to "${server?.address?.let { "http://127.0.0.1:${it.port}" }}/video/${p.long("itemId")}/${p.long("channel")}/${p.long("time")}")
            "video/save_file" -> JsonObject().also {
                videoFiles(p.long("itemId")).add(obj(
                    "channel" to p.long("channel"), "start" to p.long("from"), "duration" to p.long("duration"), "name" to p.str("name"),
                    "url" to "video/${p.str("name")}", "local" to false,
                    "tags" to JsonArray().apply { add(obj("time" to p.long("from"), "duration" to p.long("duration"), "type" to "none")) }
                ))
            }
            "video/delete_files" -> JsonObject().also {
                val names = p.arr("names").map { it.asString }
                videoFiles(p.long("itemId")).removeAll { it.asJsonObject.str("name") in names }
            }
            else -> throw Failure(2)
        }
    }

    /** The last report as a one-page PDF: title, object, interval (UTC) and one line a message, each with a map link. */
    private fun pdf(report: JsonObject?, orientation: String?): ByteArray {
        // A minimal hand-built PDF of the stub's message rows, not the real server's export of the
        // report's tables.
        val day = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
        val rows = report.arr("rows").map { it.asJsonObject }
        val lines = listOf("${report.str("template")}: ${report.str("object")}",
            "${day.format(report.long("from") * 1000)} - ${day.format(report.long("to") * 1000)}, messages: ${rows.size}") +
            rows.map { "${it.str("unit")}  ${day.format(it.long("t") * 1000)}  ${it.long("s")} km/h  %.5f, %.5f".format(java.util.Locale.US, it.double("y"), it.double("x")) }
        val (w, h) = if (orientation == "landscap") 842 to 595 else 595 to 842
        val text = lines.withIndex().joinToString("") { (i, l) -> "BT /F1 11 Tf 40 ${h - 50 - 16 * i} Td (${l.replace("\\", "").replace("(", "[").replace(")", "]")}) Tj ET\n" }
        val links = rows.withIndex().joinToString(" ") { (i, r) ->
            "<< /Type /Annot /Subtype /Link /Rect [40 ${h - 86 - 16 * i} ${w - 40} ${h - 70 - 16 * i}] /Border [0 0 0] " +
                "/A << /S /URI /URI (https://maps.google.com/?q=%.5f,%.5f) >> >>".format(java.util.Locale.US, r.double("y"), r.double("x"))
        }
        val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R /Annots [$links] >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length ${text.length} >>\nstream\n${text}endstream")
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    /** The interval with its track: the unit's positions from its start to its end. */
    private fun withTrack(unitId: Long, interval: JsonObject) = interval.deepCopy().apply {
        add("track", JsonArray().apply {
            messages(unitId).map { it.asJsonObject }.filter { it.has("pos") && it.long("t") in interval.obj("from").long("t")..interval.obj("to").long("t") }
                .forEach { add(obj("t" to it.long("t"), "y" to it.obj("pos").double("y"), "x" to it.obj("pos").double("x"))) }
        })
    }

    /** Creates, updates or deletes an entry of a resource's [collection]; answers [id, entry]. */
    private fun save(p: JsonObject, collection: String, fields: List<String>, complete: (JsonObject) -> Unit): JsonElement {
        val resource = item(p.long("itemId")) ?: throw Failure(7)
        val entries = resource.get(collection) as? JsonObject ?: JsonObject().also { resource.add(collection, it) }
        val id = if (p.str("callMode") == "create") nextId++ else p.long("id")
        if (p.str("callMode") == "delete") {
            if (collection == "zl") resource.obj("zg").entrySet().forEach { (_, group) -> group.asJsonObject.arr("zns").remove(JsonPrimitive(id)) }
            return JsonArray().apply { add(id); add(entries.remove(id.toString()) ?: JsonNull.INSTANCE) }
        }
        val entry = entries.get(id.toString())?.asJsonObject ?: if (p.str("callMode") == "create") JsonObject() else throw Failure(4)
        entry.addProperty("id", id)
        fields.forEach { p.get(it)?.let { value -> entry.add(it, value) } }
        complete(entry)
        entries.add(id.toString(), entry)
        return JsonArray().apply { add(id); add(entry) }
    }

    private fun contains(zone: JsonObject, lat: Double, lon: Double): Boolean {
        val points = zone.arr("p").map { it.asJsonObject }
        return when (zone.long("t")) {
            3L -> points.any { metres(it.double("y"), it.double("x"), lat, lon) <= it.double("r") }
            2L -> points.indices.count { i ->
                val a = points[i]
                val b = points[(i + 1) % points.size]
                (a.double("y") > lat) != (b.double("y") > lat) &&
                    lon < (b.double("x") - a.double("x")) * (lat - a.double("y")) / (b.double("y") - a.double("y")) + a.double("x")
            } % 2 == 1
            else -> points.any { metres(it.double("y"), it.double("x"), lat, lon) <= zone.double("w") / 2 }
        }
    }

    /**
     * Trips (runs of moving messages, each ended by the next stopped one) or speedings (runs above
     * [SPEED_LIMIT] km/h) of a unit's position messages in [from, to], for units whose seed has none.
     */
    private fun intervals(unitId: Long, detector: String, from: Long, to: Long): JsonArray {
        // Fixed thresholds take the place of the unit's own detector settings, which the real
        // server applies: here a trip is any speed above 0 and a speeding any speed above
        // SPEED_LIMIT.
        val limit = when (detector) { "trips" -> 0L; "speedings" -> SPEED_LIMIT; else -> return JsonArray() }
        val result = JsonArray()
        var run = ArrayList<JsonObject>()
        fun point(m: JsonObject) = obj("t" to m.long("t"), "y" to m.obj("pos").double("y"), "x" to m.obj("pos").double("x"))
        fun close(end: JsonObject?) {
            if (run.isEmpty()) return
            val pos = (run + listOfNotNull(end)).map { it.obj("pos") }
            val speeds = run.map { it.obj("pos").long("s") }
            result.add(obj("from" to point(run.first()), "to" to point(end ?: run.last()), "m" to pos.zipWithNext { a, b -> metres(a.double("y"), a.double("x"), b.double("y"), b.double("x")) }.sum(),
                "max_speed" to speeds.max(), "avg_speed" to speeds.average().toLong(), "limit" to limit))
            run = ArrayList()
        }
        messages(unitId).map { it.asJsonObject }.filter { it.has("pos") && !it.has("et") && it.long("t") in from..to }
            .forEach { m -> if (m.obj("pos").long("s") > limit) run.add(m) else close(m) }
        close(null)
        return result
    }

    private fun range(sid: String, p: JsonObject): List<JsonObject> {
        val list = loaded[sid].orEmpty()
        val from = p.long("indexFrom").toInt().coerceIn(0, list.size)
        return list.subList(from, (p.long("indexTo").toInt() + 1).coerceIn(from, list.size))
    }

    private fun items(cls: String?) = state.arr("items").map { it.asJsonObject }.filter { it.str("cls") == cls }
    private fun item(id: Long) = state.arr("items").map { it.asJsonObject }.firstOrNull { it.long("id") == id }
    private fun zones(resourceId: Long) = item(resourceId)?.get("zl") as? JsonObject ?: JsonObject()
    private fun messages(unitId: Long) = array(child(state, "messages"), unitId.toString())
    private fun videoFiles(unitId: Long) = array(child(state, "videoFiles"), unitId.toString())
    private fun now() = clock ?: (System.currentTimeMillis() / 1000)
    /**
     * Geocoding here only formats the coordinates to five places, so lat 10.5 and lon 20.25 give
     * "10.50000, 20.25000"; the real service answers with street addresses.
     */
    private fun address(lat: Double, lon: Double) = "%.5f, %.5f".format(java.util.Locale.US, lat, lon)
    private fun radius(point: JsonObject) = point.double("r") / 111_000

    private fun metres(lat1: Double, lon1: Double, lat2: Double, lon2: Double) =
        hypot((lat2 - lat1) * 111_000, (lon2 - lon1) * 111_000 * cos(Math.toRadians(lat1)))

    private fun array(parent: JsonObject, name: String): JsonArray =
        parent.get(name) as? JsonArray ?: JsonArray().also { parent.add(name, it) }

    private fun child(parent: JsonObject, name: String): JsonObject =
        parent.get(name) as? JsonObject ?: JsonObject().also { parent.add(name, it) }

    private companion object {
        /** Road speed limit of the stand-in's speedings detector, km/h. */
        const val SPEED_LIMIT = 90L
    }

    private fun JsonObject?.obj(name: String): JsonObject = this?.get(name) as? JsonObject ?: JsonObject()
    private fun JsonObject?.arr(name: String): JsonArray = this?.get(name) as? JsonArray ?: JsonArray()
    private fun JsonObject?.str(name: String): String? = (this?.get(name) as? JsonPrimitive)?.asString
    private fun JsonObject?.long(name: String): Long = (this?.get(name) as? JsonPrimitive)?.asLong ?: 0
    private fun JsonObject?.double(name: String): Double = (this?.get(name) as? JsonPrimitive)?.asDouble ?: 0.0

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, json(v)) } }

    private fun json(value: Any?): JsonElement = when (value) {
        null -> JsonNull.INSTANCE
        is JsonElement -> value
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Iterable<*> -> JsonArray().apply { value.forEach { add(json(it)) } }
        else -> JsonPrimitive(value.toString())
    }
}
