package app.unitdetails

import android.os.Bundle
import app.state.Restorable

/**
 * Keeps no state: save writes nothing and restore returns this same instance.
 */
class UnitDetailsStateSaver : Restorable<UnitDetailsView> {

    override fun bind(view: UnitDetailsView, isSavedState: Boolean) {

    }

    override fun save(out: Bundle) {
    }

    override fun restore(savedState: Bundle?): Restorable<UnitDetailsView> {
        return this
    }
}
