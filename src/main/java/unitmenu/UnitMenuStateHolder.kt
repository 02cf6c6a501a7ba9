/*
 * Keeps one integer index across Android Bundle save and restore under a key built from the class
 * name; binding a view does nothing.
 */
package unitmenu

import android.os.Bundle
import io.Restorable

class UnitMenuStateHolder : Restorable<UnitMenuView> {

    private var savedIndex: Int = 0

    override fun bindView(view: UnitMenuView?, restored: Boolean) {
    }

    override fun saveState(out: Bundle) {
        out.putInt(STATE_KEY, savedIndex)
    }

    override fun restoreState(savedState: Bundle?): Restorable<UnitMenuView>? {
        // A null bundle returns null and keeps the current index; a bundle without the key
        // restores 0.
        if (savedState == null) {
            return null
        }

        savedIndex = savedState.getInt(STATE_KEY, 0)
        return this
    }

    companion object {
        private val STATE_KEY = "${UnitMenuStateHolder::class.java.name}KeyState"
    }
}
