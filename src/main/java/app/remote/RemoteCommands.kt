/*
 * Lists and runs a unit's commands. Every lookup loads the unit's command list anew with
 * core/search_item, so each method makes at least one request per unit it touches; entries become
 * Command objects with an optional form built from "f".
 */
package app.remote

import app.ui.contracts.CommandRepository
import com.google.gson.JsonObject
import commandmodel.Command
import commandmodel.CommandForm
import commandmodel.CommandParameter
import javax.inject.Inject

/**
 * - core/search_item {"id", "flags": 513} -> {"item": {"cmds": [{"n", "c", "l", "p", "a", "f": form}]}}, form
 *   {"type", "parameters": [{"name", "type", "label", "default", "format", "maxLength", "min", "max", "required"}]}
 * - unit/exec_cmd {"itemId", "commandName", "linkType", "param", "timeout": 0, "flags": 0} -> {}
 */
class RemoteCommands @Inject constructor(private val client: RemoteClient) : CommandRepository {

    /** Commands whose access bits [accessLevel] has. */
    override fun getCommands(unitId: Long, accessLevel: Long): List<Command> =
        commands(unitId).filter { accessLevel and it.accessLevel == it.accessLevel }

    /**
     * Units are tried in order, and the lazy sequence stops at the first unit that has the
     * command, skipping requests for later units.
     */
    override fun getCommand(unitIds: LongArray, name: String): Command? =
        unitIds.asSequence().mapNotNull { id -> commands(id).firstOrNull { it.name == name } }.firstOrNull()

    /**
     * Sends to each unit in turn and returns false only on a server error answer; units before the
     * failing one were already sent the command, and other IOExceptions propagate.
     */
    override fun sendCommand(unitIds: LongArray, name: String, param: String): Boolean = try {
        unitIds.forEach { id ->
            val linkType = commands(id).firstOrNull { it.name == name }?.linkType ?: ""
            client.call("unit/exec_cmd", json("itemId" to id, "commandName" to name, "linkType" to linkType, "param" to param, "timeout" to 0, "flags" to 0))
        }
        true
    } catch (e: RemoteException) {
        false
    }

    private fun commands(unitId: Long): List<Command> =
        client.call("core/search_item", json("id" to unitId, "flags" to 0x201)).obj()?.get("item").obj()?.get("cmds").list()
            .mapNotNull { it.obj() }.map { Command(it.str("n") ?: "", it.str("c"), it.str("l"), it.long("a") ?: 0, form(it.get("f").obj())) }

    private fun form(json: JsonObject?): CommandForm? = json?.let {
        // A missing "required" counts as false; parameters that are not JSON objects are dropped.
        CommandForm(it.str("type"), it.get("parameters").list().mapNotNull { p -> p.obj() }.map { p ->
            CommandParameter(
                p.str("name"), p.str("type"), p.str("label"), p.str("default"), p.str("format"), p.long("maxLength")?.toInt(),
                p.double("min"), p.double("max"), p.get("required")?.asBoolean == true
            )
        })
    }
}
