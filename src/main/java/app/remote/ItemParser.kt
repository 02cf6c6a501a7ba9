package app.remote

import com.google.gson.JsonObject
import com.jalberix.wialon.data.model.DriverData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.CommandData
import com.jalberix.wialon.data.model.item.Position
import com.jalberix.wialon.data.model.item.ProfileFieldData
import com.jalberix.wialon.data.model.item.UnitData

/**
 * Items of the Remote API: unit {"id", "nm", "uid", "hw", "ph", "uri", "uacl", "mu", "netconn",
 * "pos": {"t", "y", "x", "s", "c", "z", "sc", "f"}, "cmds": [{"n", "c", "l", "p", "a"}],
 * "sens": {"<id>": {"id", "n", "t", "m", "p", "d"}}, "cnm", "cneh", "pflds": {"<id>": {"id", "n", "v"}}, "prms": {"<name>": {"v"}}}, group {"id", "nm", "u": [unit ids],
 * "uri", "uacl"}, resource {"id", "nm", "uacl", "drvrs": {"<id>": {"id", "n", "p", "bu": bound unit id or 0}}}.
 */
object ItemParser {

    /** Unit flags: base, icon, advanced, commands, last position, sensors, counters, parameters, profile. */
    const val UNIT_FLAGS = 0x1 or 0x10 or 0x100 or 0x200 or 0x400 or 0x1000 or 0x2000 or 0x100000 or 0x800000

    /** Resource flags: base and drivers. */
    const val RESOURCE_DRIVERS = 0x1 or 0x100

    fun unit(json: JsonObject): UnitData = UnitData(json.long("id")!!).apply {
        name = json.str("nm")
        uid = json.str("uid")
        hardware = json.long("hw")
        firstPhone = json.str("ph")
        iconUrl = json.str("uri")
        userAccessLevel = json.long("uacl")
        measureSystem = json.long("mu")?.toInt()
        unitConnectionStatus = json.long("netconn")?.toInt()
        position = position(json.get("pos").obj())
        messageTime = position?.time
        commands = json.get("cmds").list().mapNotNull { it.obj() }.map {
            CommandData(it.str("n") ?: "", it.str("c") ?: "", it.str("l") ?: "", it.str("p") ?: "", it.long("a") ?: 0)
        }
        sensors = json.get("sens").obj()?.entrySet()?.mapNotNull { it.value.obj() }?.map {
            SensorData(it.long("id")!!, id, it.str("n"), it.str("t"), it.str("m"), it.str("p"), it.str("d"))
        }
        mileageCounter = json.long("cnm")
        engineHoursCounter = json.long("cneh")
        profileFields = json.get("pflds").obj()?.entrySet()?.mapNotNull { it.value.obj() }?.map {
            ProfileFieldData(it.long("id") ?: 0, id, it.str("n") ?: "", it.str("v") ?: "")
        }
        parameters = json.get("prms").obj()?.entrySet()?.associate { (key, value) ->
            key to (value.obj()?.get("v") ?: value).toString().trim('"')
        }
    }

    fun position(json: JsonObject?): Position? {
        json ?: return null
        return Position(
            json.double("y") ?: return null, json.double("x") ?: return null, json.long("t") ?: 0,
            json.long("s")?.toInt() ?: 0, json.long("c")?.toInt() ?: 0, json.long("z")?.toInt() ?: 0,
            json.long("sc")?.toInt() ?: 0, json.long("f")?.toInt()
        )
    }

    fun group(json: JsonObject) = GroupData(
        json.long("id")!!, json.str("nm") ?: "", json.get("u").list().map { it.asLong }, json.str("uri"), json.long("uacl")
    )

    fun resource(json: JsonObject) = ResourceData(json.long("id")!!, json.str("nm") ?: "", json.long("uacl"))

    fun drivers(resource: JsonObject): List<DriverData> = resource.get("drvrs").obj()?.entrySet().orEmpty().mapNotNull { it.value.obj() }.map {
        DriverData(it.long("id")!!, resource.long("id")!!, it.str("n") ?: "", it.str("p"), it.long("bu")?.takeIf { unit -> unit != 0L })
    }
}
