/*
 * Restorable view state that holds a unit list and a state code. setUnits, called after each load,
 * stores the list and switches to the show-units state. Saving writes the list and the show-units
 * code, restoring reads them back, and apply shows the stored units again when in that state.
 */
package app.welmerix

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import model.Unit as UnitInfoView

class WelmeRixState : RestorableViewState<WelmeRixView> {
    private var state = 0
    private var units: ArrayList<UnitInfoView>

    init {
        units = ArrayList()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?): RestorableViewState<WelmeRixView>? {
        // A null bundle returns null, meaning nothing was restored.
        if (savedInstanceState == null) return null
        val message = savedInstanceState.getParcelableArrayList<UnitInfoView>(unitsKey)
        // A missing list restores as empty, and a missing code as STATE_EMPTY.
        units = message ?: ArrayList()
        state = savedInstanceState.getInt(stateKey, STATE_EMPTY)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(unitsKey, units)
        // Saved state is always restored as showing the stored units
        out.putInt(stateKey, STATE_SHOW_UNITS)
    }

    override fun apply(view: WelmeRixView?, opened: Boolean) {
        // STATE_EMPTY and STATE_LOADING leave the view unchanged.
        when (state) {
            STATE_LOADING -> if (view != null) view.hashCode()
            STATE_SHOW_UNITS -> view?.showUnits(units)
        }
    }

    fun setUnits(units: ArrayList<UnitInfoView>) {
        this.units = units
        state = STATE_SHOW_UNITS
    }

    companion object {
        private const val STATE_EMPTY = 0
        private const val STATE_LOADING = 1
        private const val STATE_SHOW_UNITS = 2

        /**
         * Keys carry the class name as a prefix so they stay distinct from other bundle entries.
         */
        private val unitsKey = WelmeRixState::class.java.name + "KeyUnits"
        private val stateKey = WelmeRixState::class.java.name + "KeyState"
    }
}
