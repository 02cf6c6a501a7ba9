/*
 * Saves one int in a Bundle under a key derived from the class name and reads it back on restore;
 * apply does nothing with it.
 */
package unitmenu2

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class UnitMenuState : RestorableViewState<UnitMenuView> {
    private var state = 0

    override fun apply(view: UnitMenuView?, isRestoredSession: Boolean) {
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<UnitMenuView>? {
        if (bundle == null) {
            return null
        }

        // A missing key restores 0, and a null bundle returns null instead of this state.
        state = bundle.getInt(bundleKey, 0)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(bundleKey, state)
    }

    companion object {
        private val bundleKey: String = UnitMenuState::class.java.name + "KeyState"
    }
}
