package app.monitoring2

import android.os.Bundle
import app.model.Unit
import io.a_2
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.util.ArrayList

class UnitsState : a_2<UnitsView> {

    private var units: ArrayList<Unit>? = ArrayList()
    private var state: Int = 0
    private var stateFlag = false

    companion object {
        private val KEY_STATE = UnitsState::class.java.name + "KeyState"
        private val KEY_UNITS = UnitsState::class.java.name + "KeyUnits"
    }

    // Measures the serialized size of the list
    private fun exceedsSizeLimit(list: List<Unit?>?): Boolean {
        // Every element must be Java-serializable, or writeObject throws NotSerializableException.
        ByteArrayOutputStream().use { baos ->
            ObjectOutputStream(baos).use { oos -> oos.writeObject(list) }
            // The limit is 100 * 1024 = 102400 bytes, and a list of exactly that size already
            // counts as too large.
            return baos.toByteArray().size >= 100 * 1024
        }
    }

    override fun a(savedState: Bundle?): a_2<UnitsView>? {
        if (savedState == null) {
            // A null bundle means there is nothing to restore.
            return null
        }

        // A missing list, including one saved as null, comes back as an empty list, so units is
        // non-null after a restore.
        units = savedState.getParcelableArrayList(KEY_UNITS) ?: ArrayList()
        state = savedState.getInt(KEY_STATE, 0)
        stateFlag = savedState.getBoolean("KEY_STATE_S", false)

        return this
    }

    override fun c(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        // State 2 is always written. A restore therefore replays onUnitsLoaded, even after an
        // oversized list was dropped.
        out.putInt(KEY_STATE, 2)
        out.putBoolean("KEY_STATE_S", stateFlag)
    }

    override fun b(view: UnitsView?, restored: Boolean) {
        when (state) {
            1 -> view?.hashCode()
            2 -> view?.onUnitsLoaded(units!!)
        }
    }

    fun setUnits(units: ArrayList<Unit>) {
        if (exceedsSizeLimit(units)) {
            // An oversized list is not kept, and state 0 makes b do nothing.
            this.units = null
            state = 0
        } else {
            this.units = units
            state = 2
        }
    }
}
