/*
 * Holds a list of units, a selected index and a running flag, and moves them into and out of a
 * Bundle under keys built from the class name. Restoring from a null bundle returns null and
 * changes nothing, and a missing units entry falls back to an empty list.
 */
package fenbefen

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import model.Unit
import java.util.ArrayList

class PlaybackState : RestorableViewState<FenbeFenView> {
    private var units: ArrayList<Unit> = ArrayList()
    private var selectedIndex: Int = 0
    private var isRunning = false
    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<FenbeFenView>? {
        return bundle?.let {
            units = it.getParcelableArrayList(UNITS_KEY) ?: ArrayList()
            selectedIndex = it.getInt(STATE_KEY, 0)
            isRunning = it.getBoolean("KEY_STATE_S", false)
            this
        }
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(UNITS_KEY, units)
        out.putInt(STATE_KEY, 2)
        out.putBoolean("KEY_STATE_S", isRunning)
    }

    override fun apply(screen: FenbeFenView, status: Boolean) {

    }

    companion object {
        /**
         * Prefixing the class name keeps these keys apart from other entries in the same Bundle.
         */
        private val UNITS_KEY = PlaybackState::class.java.name + "KeyUnits"

        private val STATE_KEY = PlaybackState::class.java.name + "KeyState"
    }
}
