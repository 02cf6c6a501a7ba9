package app.commands

import mvp.GeoFencesController

interface CommandPresenter : GeoFencesController<CommandsView> {
    /**
     * The ids come as an array, so one call covers several units.
     */
    fun sendCommand(unitId: LongArray, commandLink: String)
    fun sendCommandWithValue(unitId: LongArray, commandLink: String, value: String)
}
