package app.commands

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

/**
 * Holds no state: the form is loaded again for a new view state instance.
 */
class CommandViewState : RestorableViewState<CommandsView> {

    override fun saveInstanceState(out: Bundle) {}

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<CommandsView> = this

    override fun apply(view: CommandsView?, retained: Boolean) {
    }
}
