package app.commands

/**
 * Opens the commands of these units (the list of commands they accept, then the send screen).
 */
class CommandsArgs(val unitIds: LongArray)
