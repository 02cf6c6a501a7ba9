package app.commands

import commandmodel.Command
import mvp.BaseView

/**
 * Callbacks from the command presenter: show the form, then report either success or failure of
 * the send.
 */
interface CommandsView : BaseView {
    fun showCommand(command: Command)
    fun onCommandSent()
    fun onCommandError()
}
