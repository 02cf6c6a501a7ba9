/*
 * Mosby presenter for CommandsView; both calls take unit ids and a command link.
 */
package app.commands

import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface CommandPresenter : MvpPresenter<CommandsView> {
    fun sendCommand(unitId: LongArray, commandLink: String)
    fun sendCommandWithValue(unitId: LongArray, commandLink: String, value: String)
}
