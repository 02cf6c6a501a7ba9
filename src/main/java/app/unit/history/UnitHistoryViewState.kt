package app.unit.history

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

/**
 * Holds no state: a new view loads its events again (onRestoreViewState / reloadEvents).
 */
class UnitHistoryViewState : RestorableViewState<UnitHistoryView> {

    override fun saveInstanceState(out: Bundle) {}

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<UnitHistoryView> = this

    override fun apply(view: UnitHistoryView?, retained: Boolean) {
        if (retained) view?.reloadEvents()
    }
}
