package app.ui.contracts

import commandmodel.Command

/**
 * Commands of units on the tracking server. Calls block; use cases run them off the main thread.
 */
interface CommandRepository {
    /** Commands the unit accepts that the user's access level lets them send. */
    fun getCommands(unitId: Long, accessLevel: Long): List<Command>
    fun commandsFor(unitId: Long, accessLevel: Long): List<Command> = getCommands(unitId, accessLevel)

    /** The named command of the units with its form; null when none of them has it. */
    fun getCommand(unitIds: LongArray, name: String): Command?

    /** Sends the named command with its parameter to every unit; false when the server refused. */
    fun sendCommand(unitIds: LongArray, name: String, param: String): Boolean
}
