/*
 * Keeps no view state for ItemsView: nothing is saved, restoring returns this instance, and
 * applying does nothing.
 */
package app.reports

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class DateStateHandler : RestorableViewState<ItemsView> {

    override fun saveInstanceState(out: Bundle) {}

    override fun restoreInstanceState(savedState: Bundle?): RestorableViewState<ItemsView> = this

    override fun apply(itemsView: ItemsView?, selected: Boolean) {
    }
}
