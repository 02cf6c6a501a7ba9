/*
 * Mosby restorable view state that keeps nothing. Apply and save do no work, and restore returns
 * this same instance.
 */
package app.unitdetails

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class UnitDetailsStateSaver : RestorableViewState<UnitDetailsView> {

    override fun apply(view: UnitDetailsView, isSavedState: Boolean) {

    }

    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<UnitDetailsView> {
        return this
    }
}
