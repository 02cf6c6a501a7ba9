/*
 * Keeps a list of units, an index and a flag across recreation by writing them into a Bundle under
 * keys built from the class name.
 */
package app.videofiles

import android.os.Bundle
import model.Unit
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class WelmeRixState : RestorableViewState<VideoSettingsView> {

    private var stateFlag: Boolean = false
    private var selectedIndex: Int = 0

    private var units: ArrayList<Unit> = arrayListOf()

    /**
     * A null bundle yields null, meaning there is nothing to restore. Missing entries fall back to
     * an empty list, 0 and false.
     */
    override fun restoreInstanceState(state: Bundle?): RestorableViewState<VideoSettingsView>? {
        if (state == null) {
            return null
        }
        units = state.getParcelableArrayList(UNITS_KEY) ?: arrayListOf()
        selectedIndex = state.getInt(STATE_KEY, 0)

        stateFlag = state.getBoolean("KEY_STATE_S", false)

        return this
    }

    override fun saveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(UNITS_KEY, units)
        outState.putInt(STATE_KEY, 2)

        outState.putBoolean("KEY_STATE_S", stateFlag)
    }

    override fun apply(view: VideoSettingsView?, firstLoading: Boolean) {
    }

    companion object {
        /**
         * Prefixing keys with the class name keeps them apart from other entries in the same
         * Bundle.
         */
        private val UNITS_KEY = WelmeRixState::class.java.name + "KeyUnits"

        private val STATE_KEY = WelmeRixState::class.java.name + "KeyState"
    }
}
