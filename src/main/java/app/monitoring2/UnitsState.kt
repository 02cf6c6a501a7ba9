/*
 * Keeps a snapshot of units for UnitsFragment and moves it into and out of a Bundle. setUnits
 * stores the list and sets state 2 only when its serialized size stays under the limit, otherwise
 * it drops the list and sets state 0. apply then replays state 2 to the view through
 * onUnitsLoaded.
 */
package app.monitoring2

import android.os.Bundle
import model.Unit
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.util.ArrayList

class UnitsState : RestorableViewState<UnitsView> {

    private var units: ArrayList<Unit>? = ArrayList()
    private var state: Int = 0
    private var stateFlag = false

    companion object {
        private val KEY_STATE = UnitsState::class.java.name + "KeyState"
        private val KEY_UNITS = UnitsState::class.java.name + "KeyUnits"
    }

    // Measures the serialized size of the list
    private fun exceedsSizeLimit(list: List<Unit?>?): Boolean {
        // The list is Java-serialized into memory; 100 * 1024 = 102400 bytes, and a list of that
        // size or more counts as too large.
        ByteArrayOutputStream().use { baos ->
            ObjectOutputStream(baos).use { oos -> oos.writeObject(list) }
            return baos.toByteArray().size >= 100 * 1024
        }
    }

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<UnitsView>? {
        if (savedState == null) {
            // A missing bundle yields null.
            return null
        }

        // A missing key restores an empty list rather than null.
        units = savedState.getParcelableArrayList(KEY_UNITS) ?: ArrayList()
        state = savedState.getInt(KEY_STATE, 0)
        stateFlag = savedState.getBoolean("KEY_STATE_S", false)

        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, state)
        out.putBoolean("KEY_STATE_S", stateFlag)
    }

    override fun apply(view: UnitsView?, restored: Boolean) {
        // State 2 hands the stored units to the view.
        when (state) {
            1 -> view?.hashCode()
            2 -> view?.onUnitsLoaded(units!!)
        }
    }

    fun setUnits(units: ArrayList<Unit>) {
        if (exceedsSizeLimit(units)) {
            // An oversized list is not kept, and state 0 makes apply do nothing.
            this.units = null
            state = 0
        } else {
            this.units = units
            state = 2
        }
    }
}
