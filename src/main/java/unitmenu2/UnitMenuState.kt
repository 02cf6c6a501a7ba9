package unitmenu2

import android.os.Bundle
import io.Restorable

class UnitMenuState : Restorable<UnitMenuView?> {
    private var state = 0

    override fun onViewBound(view: UnitMenuView?, isRestoredSession: Boolean) {
    }

    /**
     * A null bundle returns null and leaves the current state as it is.
     */
    override fun restoreState(bundle: Bundle?): Restorable<UnitMenuView?>? {
        if (bundle == null) {
            return null
        }

        state = bundle.getInt(bundleKey, 0)
        return this
    }

    override fun saveState(out: Bundle) {
        out.putInt(bundleKey, state)
    }

    companion object {
        /**
         * The class name prefix keeps this key apart from other entries in the shared bundle.
         */
        private val bundleKey: String = UnitMenuState::class.java.name + "KeyState"
    }
}
