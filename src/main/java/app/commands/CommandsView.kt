/*
 * Mosby view contract: shows a command and reports whether sending succeeded or failed.
 */
package app.commands

import commandmodel.Command
import com.hannesdorfmann.mosby3.mvp.MvpView

interface CommandsView : MvpView {
    fun showCommand(command: Command)
    fun onCommandSent()
    fun onCommandError()
}
